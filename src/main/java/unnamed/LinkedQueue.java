/*
 * Keeps effects as a doubly linked list in the order they were added: add appends at the tail and
 * unlink splices a node out. The size count backs hasCapacity, which add itself does not check.
 */
package unnamed;

/** A doubly linked queue of effects, holding at most CAPACITY of them. */
final class LinkedQueue {

    private static final int CAPACITY = 300;

    private Effect head;
    private Effect tail;
    private int size;

    final Effect first() {
        return head;
    }

    static Effect nextOf(Effect effect) {
        return effect.next;
    }

    final boolean hasCapacity() {
        return size < CAPACITY;
    }

    final void add(Effect effect) {
        effect.queue = this;
        effect.previous = tail;
        effect.next = null;
        if (tail == null) {
            head = effect;
        } else {
            tail.next = effect;
        }
        tail = effect;
        size++;
    }

    /**
     * The effect must be in this queue. Clearing its queue turns a second Effect.remove into a
     * no-op, so size is not decremented twice.
     */
    final void unlink(Effect effect) {
        if (effect.previous == null) {
            head = effect.next;
        } else {
            effect.previous.next = effect.next;
        }
        if (effect.next == null) {
            tail = effect.previous;
        } else {
            effect.next.previous = effect.previous;
        }
        effect.queue = null;
        size--;
    }
}
