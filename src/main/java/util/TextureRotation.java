package util;

/**
 * Maps the player's rotation (1 to 4) to the index of its texture table: rotations 2 to 4 give 1
 * to 3, any other value 0 (no rotation).
 */
public final class TextureRotation {

    public static int textureIndex(int rotation) {
        return rotation >= 2 && rotation <= 4 ? rotation - 1 : 0;
    }
}
