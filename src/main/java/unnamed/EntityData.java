/*
 * Holds an entity's position, size and frame; the constructor ignores its argument.
 */
package unnamed;

final class EntityData {

	int x;
	int y;
	int width;
	int height;
	int frame;

	EntityData(GameCanvas game) {
	}
}
