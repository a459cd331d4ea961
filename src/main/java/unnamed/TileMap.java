package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a two-dimensional grid of tiles that are part of the game map.
 * <p/>
 * The map can be much larger than the physical screen dimensions,
 * necessitating scrolling support.
 */
public final class TileMap implements Releasable {

	private int			layerCount;							// number of tile layers
	public int			mapCols, mapRows;					// dimensions of the map
	public int			tileW, tileH;						// size of each tile in pixels
	public int			pixelWidth, pixelHeight;			// total map dimensions in pixels
	private boolean		overlayOnTop;						// controls if the special overlay is drawn on top of
															// entities
	private boolean		loaded			= false;							// is the map data completely loaded and ready to use?
	/**
	 * Bytes 0–4 hold columns, rows, tile width, tile height and tileset number, each 0–255. Then
	 * come layers of layerSize bytes, row-major: a cell is at 5 + layer*layerSize + row*mapCols +
	 * col.
	 */
	private byte[]		mapData;							// raw map data
	private Image		tileset;							// image containing the tiles that comprise the background
															// of the map
	private int			overlayLayer;						// index of the layer after which to draw the overlay
															// surface
	public int			scrollX, scrollY;					// current pixel scroll position of the map
	public int			viewW, viewH;						// dimensions of the viewport (on screen)
	public int			camX, camY;							// scroll position used for the current frame

	private long		elapsed			= 0;

	private int			layerSize;							// size of each layer in bytes/tiles (this is rows*columns
															// since layers are the same size as the map)
	private int			currentTile;						// tile currently worked on during layer iteration
	private int			tilesPerRow;						// how many tiles per row on the image
	private int			visibleCols;						// number of columns the viewport can show at a time
	private int			visibleRows;						// number of rows the viewport can show at a time

	private int			drawPass;							// number of draw passes for the current layer

	private int			firstCol, firstRow;					// first row and column to iterate over when looping tiles

	private int			offsetX, offsetY;					// pixel scroll offset for the top-left corner of the map

	/**
	 * Loads the map file and tileset of the given stage and sets up the
	 * drawing dimensions.
	 */
	public final void load(GameCanvas g, int stageNumber, int numTiles, int layerDepth, int nextInterval, int i, boolean twoUp) {

		scrollY = scrollX = 0;
		camX = scrollX;
		camY = scrollY;

		overlayOnTop = false;
		// Fixed at 5, not read from the file. draw shows layers 0–3 and tileAt reads layer 4.
		layerCount = 5;

		viewW = g.screenWidth;
		viewH = g.screenHeight;
		// Load the map file as a byte array
		mapData = ImageLoader.readBytes(g, "tiles/stage" + String.valueOf(stageNumber) + ".til");
		mapCols = mapData[0] & 0xff;	// map width in tiles
		mapRows = mapData[1] & 0xff; // map height in tiles
		tileW = mapData[2] & 0xff;	// tile width in pixels
		tileH = mapData[3] & 0xff;   // tile height in pixels

		tileset = g.loadImage("tilesets/tileset" + String.valueOf(mapData[4] & 0xff) + ".png");
		layerSize = mapCols * mapRows;
		// this is how many columns and rows can be shown at once on the screen
		visibleCols = viewW / tileW + 1;
		visibleRows = viewH / tileH + 1;
		tilesPerRow = tileset.getWidth() / tileW;
		pixelWidth = mapCols * tileW;
		pixelHeight = mapRows * tileH;
		overlayLayer = 1;
		loaded = true;

	}

	public final void resize(GameCanvas g) {
		if (loaded) {
			viewW = g.screenWidth;
			viewH = g.screenHeight;
			visibleCols = viewW / tileW + 1;
			visibleRows = viewH / tileH + 1;
		}
	}

	public final void scroll(int targetX, int targetY, long elapsedTime) {
		if (loaded) {

			// A negative time steers the view back toward the origin.
			if (elapsedTime < 0)
				targetY = targetX = 0;

			// The dead zone is the middle fifth of the view. Past it, the view moves an eighth of
			// the overshoot, 1 to 50 px per call. E.g. view 240, scrollX 0, target 400: (400 -
			// 144) / 8 = 32.
			if (targetX < scrollX + (2 * viewW / 5))
				scrollX += Math.min(-1, Math.max(((targetX - scrollX - 2 * viewW / 5) / 8), -50));
			if (targetX > scrollX + (3 * viewW / 5))
				scrollX += Math.max(1, Math.min((targetX - scrollX - 3 * viewW / 5) / 8, 50));
			if (targetY < scrollY + (2 * viewH / 5))
				scrollY += Math.min(-1, Math.max(((targetY - scrollY - 2 * viewH / 5) / 8), -50));
			if (targetY > scrollY + (3 * viewH / 5))
				scrollY += Math.max(1, Math.min(((targetY - scrollY - 3 * viewH / 5) / 8), 50));

			// Clamped to the map. A map smaller than the view yields a negative scroll.
			scrollX = Math.min(mapCols * tileW - viewW, Math.max(0, scrollX));
			scrollY = Math.min(mapRows * tileH - viewH, Math.max(0, scrollY));
		}
	}

	/**
	 * Finds the tile of the top layer at the given map pixel position.
	 * 
	 * @param x
	 *            x position in map pixels.
	 * @param y
	 *            y position in map pixels.
	 * @return 0 is empty space or outside the map, otherwise the tile id.
	 */
	public final int tileAt(int x, int y) {
		if (loaded) {
			int col = x / tileW;
			int row = y / tileH;

			if (col < 0 || row < 0 || col > mapCols - 1 || row > mapRows - 1)
				return 0;

			if (row >= 0 && row < mapRows) {
				if (mapData[5 + (layerCount - 1) * layerSize + row * mapCols + col] == 0)
					return 0;
				// Bytes are signed, so the id is masked to 0–255.
				int tile = mapData[5 + (layerCount - 1) * layerSize + row * mapCols + col] & 0xff;
				if (tile != 0)
					return tile;
			}
		}
		return 0;
	}

	public final void draw(GameCanvas g, Graphics gfx) {

		if (loaded) {
			camX = scrollX;
			camY = scrollY;
			firstCol = camX / tileW;
			firstRow = camY / tileH;
			// Pixels of the first tile hidden off the left edge, e.g. camX 37 with tile 16 gives
			// -5.
			offsetX = -camX % tileW;
			offsetY = -camY % tileH;

			for (int v = 0; v < layerCount - 1; v++) {
				drawPass = 1;

				// Around layer overlayLayer - 1, the canvas paints layer -1 before and layer 1
				// after. If overlayOnTop is set, entities are instead painted in a second pass.
				if (v == overlayLayer - 1) {
					g.paintLayer(gfx, -1);
					if (overlayOnTop) {
						drawPass = 2;
						// render tiles, then the entities over them
					}
				}

				for (int pass = 1; pass <= drawPass; pass++) {

					// Cells are walked bottom-right to top-left with a margin beyond the view.
					// Pass 1 skips cells off the view or map; pass 2 hands every cell, even
					// negative ones, to paintEntitiesAt.
					for (int j = firstRow + visibleRows + 4; j >= firstRow - 2; j--) {
						for (int i = firstCol + visibleCols + 2; i >= firstCol - 2; i--) {
							switch (pass) {
								case 1 :
									if (!(i >= firstCol && i <= firstCol + visibleCols && i >= 0 && i < mapCols && j >= 0
											&& j >= firstRow && j <= firstRow + visibleRows && j < mapRows))
										continue; // out of bounds, draw nothing
									currentTile = mapData[5 + v * layerSize + j * mapCols + i] & 0xff;
									if (currentTile == 0)
										continue; // a blank tile
									// Tile ids start at 1. id - 1 indexes the tileset row-major,
									// e.g. id 10 with 8 per row is column 1, row 1.
									gfx.drawRegion(tileset, ((currentTile - 1) % tilesPerRow) * tileW, ((currentTile - 1) / tilesPerRow) * tileH, tileW, tileH, 0, offsetX + ((i - firstCol) * tileW), offsetY + ((j - firstRow) * tileH), 0);
									break;
								case 2 :
									g.paintEntitiesAt(gfx, i, j);
									break;
							}
						}
					}
				}

				if (v == overlayLayer - 1 && (drawPass == 1 || !overlayOnTop)) {
					g.paintLayer(gfx, 1);
				}
			}
			g.paintLayer(gfx, 2);
		}

	}

	public final void release() {
		// With loaded false, every other method does nothing until the next load.
		loaded = false;
		tileset = null;
		mapData = null;
	}

}
