package unnamed;

/**
 * frames: short 4D array, each 1st level is a part type, 2nd level is a frame
 * set, 3rd level is the frame data in 4 shorts: frame index, transform, x, and
 * y, in that order
 */
public final class PuppetLoader implements Releasable {

    private String[] parts;
    public short[][][][] frames;
    private short[][] frameTimings;

    public PuppetLoader ( GameCanvas canvas, String file, boolean merge ) {
        load(canvas, file);
    }

    private void load(GameCanvas canvas, String file) {
        byte[] data = ImageLoader.readBytes(canvas, "puppets/" + file + ".paf");

        // The name block length is two bytes, big-endian: bytes 0x01 0x2C give 300 name bytes.
        int length = (short) (data[0] & 0xFF);
        length <<= 8;
        length += (short) (data[1] & 0xFF);
        // the part names are stored with every bit flipped
        for (int i = 2; i < length + 2; ++i) {
            data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
        }

        String allParts = "";
        try {
            allParts = new String(data, 2, length, "UTF-8"); // part names, separated by '|'
        } catch ( Exception ex ) {
            // the names stay empty if they can't be decoded
        }
        parts = ImageLoader.split(allParts, "|"); // split part names into a string array

        short setCount;
        // The part count is one byte right after the names, so there are at most 255 parts.
        short size = (short) (data[length + 2] & 0xFF);

        frames = new short[size][][][];
        frameTimings = new short[size][2];

        // Reading resumes after the two length bytes, the names and the count byte.
        int counter = length + 3;
        /*
         * The data is organized in the following format: per part, 2 bytes of
         * timing, then the number of sets in that part, then per set the number
         * of frames, then per frame 6 bytes of frame data.
         */
        for (int i = 0; i < size; ++i) {
            // The first timing byte is scaled by 30, so a stored 4 becomes 120.
            frameTimings[i][0] = (short) ((data[counter] & 0xFF) * 30);
            frameTimings[i][1] = (short) (data[counter + 1] & 0xFF);
            counter += 2;

            // Set and frame counts are two bytes each, big-endian.
            setCount = (short) (((data[counter] & 0xFF) << 8) + (short) (data[counter + 1] & 0xFF)); // number of sets in this part
            frames[i] = new short[setCount][][];
            counter += 2;
            for (int j = 0; j < setCount; ++j) {
                short frameCount = (short) (((data[counter] & 0xFF) << 8) + (short) (data[counter + 1] & 0xFF));
                counter += 2;
                frames[i][j] = new short[frameCount][4]; // 4 values per frame
                for (int k = 0; k < frameCount; ++k) {
                    frames[i][j][k][0] = (short) (data[counter] & 0xFF);
                    frames[i][j][k][1] = (short) (data[counter + 1] & 0xFF);
                    // Positions are stored offset by 32768, so 0x8000 reads as 0 and 0x7FFF as -1.
                    frames[i][j][k][2] = (short) ((((data[counter + 2] & 0xFF) << 8) + ((short) (data[counter + 3]) & 0xFF)) - 32768);
                    frames[i][j][k][3] = (short) ((((data[counter + 4] & 0xFF) << 8) + ((short) (data[counter + 5]) & 0xFF)) - 32768);
                    counter += 6;
                }
            }
        }
    }

    @Override
    public final void release() {
        parts = null;
        frames = null;
        frameTimings = null;
    }
}
