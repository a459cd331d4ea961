package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The image and table data for a level.
 */
public final class LevelData implements Releasable {

	public int[][] rows;
	public Image image;
	public int frameWidth;
	public int frameHeight;

	/**
	 * Loads image and table data from a resource.
	 *
	 * @param canvas The renderer.
	 * @param resName The resource containing the data.
	 */
	public LevelData(GameCanvas canvas, String resName) {
		// The resource is a two-byte big-endian spec length, then the spec text, then image bytes.
		// For example, 0x01, 0x2C gives 300.
		byte[] bytes = ImageLoader.readBytes(canvas, resName);
		// Spec loader: length, bit-inverted text spec, then the image data
		int specLength = ((bytes[0] & 0xFF) << 8) + (bytes[1] & 0xFF);
		for (int i = 2; i < specLength + 2; i++) {
			// XOR with -1 inverts every bit of the spec in place before it is decoded.
			bytes[i] ^= -1;
		}
		image = Image.createImage(bytes, specLength + 2, bytes.length - specLength - 2);
		String specString = "";
		try {
			specString = new String(bytes, 2, specLength, "UTF-8");
		} catch (Exception e) {}
		// Rows must end in CRLF. The three-field header must be the first line, since data lines
		// are stored one slot lower. Lines with another field count leave their slot null.
		String[] specRows = ImageLoader.split(specString, "\r\n");
		rows = new int[specRows.length - 1][];
		for (int i = 0; i < specRows.length; i++) {
			String[] specPieces = ImageLoader.split(specRows[i], "\t");
			if (specPieces.length == 3) {
				int tileWidth = Integer.parseInt(specPieces[0]);
				frameWidth = Integer.parseInt(specPieces[1]);
				frameHeight = Integer.parseInt(specPieces[2]);
			} else if (specPieces.length == 6) {
				int[] piece = new int[6];
				piece[0] = Short.parseShort(specPieces[0]);
				piece[1] = Short.parseShort(specPieces[1]);
				piece[2] = Short.parseShort(specPieces[2]);
				piece[3] = Short.parseShort(specPieces[3]);
				piece[4] = Short.parseShort(specPieces[4]);
				piece[5] = Short.parseShort(specPieces[5]);
				rows[i - 1] = piece;
			}
		}
		System.gc();
	}

	/**
	 * Releases the resources used by the level data.
	 */
	public final void release() {
		this.rows = null;
		this.image = null;
	}
}
