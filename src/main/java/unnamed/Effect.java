package unnamed;

/** A node of a LinkedQueue: an effect that can take itself out of its queue. */
class Effect {

    LinkedQueue queue;
    Effect previous;
    Effect next;

    final void remove() {
        if (queue != null) {
            queue.unlink(this);
        }
    }
}
