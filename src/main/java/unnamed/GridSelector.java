/*
 * Shows a row of sprite frames as selectable cells and keeps the chosen cell index in selected,
 * which taps and arrow keys change. render and handleTap share one layout: cells are spaced evenly
 * across the width, and each row is one cell tall with a quarter-height gap above and below. Both
 * input paths fire moveAction when the index changes and confirmAction on a tap or the left soft
 * key. setWidth must run before taps or drawing, because the spacing is taken from the width.
 */
package unnamed;

public final class GridSelector extends Widget
{

	private Sprite sprite	   = null;
	private Rect   cellFrame	   = null;
	private int[]  cellIds		   = null;

	private int rows	= 0;
	private int columns = 0;

	public int selected = 0;

	private int confirmAction = 0;
	private int moveAction	= 0;


	public GridSelector(Sprite sprite, int[] ids, int width, int colCount, TextLayout keyHint, int confirm, int move)
	{
		super(keyHint);

		this.sprite = sprite;

		// Every cell is laid out with the bounds of the first id's frame, and cellIds needs rows
		// times columns entries.
		cellFrame = sprite.getFrameBounds(ids[0]);
		cellIds = ids;

		rows = 1;
		columns = colCount;

		confirmAction = confirm;
		moveAction	= move;

		selectable = true;
		innerNavigation = true;
	}


	public final void setWidth(int width) {
		super.bounds.width = width;

		// Each row takes one and a half cell heights, so a 40-pixel cell in one row gives a height
		// of 60.
		super.bounds.height = ((cellFrame.height >> 1) + cellFrame.height) * rows;

		if (rows > 1) {
			super.bounds.height += (cellFrame.height >> 2) * (rows - 1);
		}
	}


	public final void handleTap(Callback callback, int originX, int originY) {
		if (hitTest(InputState.tapSamples, originX, originY))
		{
			int offsetX = InputState.tapSamples.start.x - originX;
			int offsetY = InputState.tapSamples.start.y - originY;

			// Free width is shared among columns plus one gaps; width 200, cell 40 and 3 columns
			// give (200 - 120) / 4 = 20, so the cells start at 20, 80 and 140.
			int spacing = (super.bounds.width - (cellFrame.width * columns)) / (columns + 1);
			int innerGap = cellFrame.height >> 2;

			int pickedId = -1;

			outer:
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					int cellLeft = super.bounds.x + ((col * cellFrame.width)) + ((col + 1) * spacing);
					int cellTop = super.bounds.y + (row * ((innerGap * 3) + cellFrame.height)) + innerGap;

					if (offsetX >= cellLeft && offsetX <= (cellLeft + cellFrame.width) &&
						offsetY >= cellTop  && offsetY <= (cellTop + cellFrame.height)) {
						pickedId = (row * columns) + col;
						break outer;
					}
				}
			}

			if (pickedId != -1)
			{

				// Picking a different cell fires moveAction before confirmAction, while tapping
				// the selected cell only confirms.
				if (pickedId != selected) {
					selected = pickedId;
					callback.invoke(this, moveAction);
				}

				callback.invoke(this, confirmAction);
			}

			// The tap is consumed whenever it lands inside the widget, even in a gap between
			// cells.
			InputState.tapSamples.reset();
		}
	}

	public final void handleKeys(Callback callback) {
		if (InputState.leftHeld) {
			if (selected > 0) {
				selected--;
				callback.invoke(this, moveAction);
			}
			// clearKeys drops every held flag, so one press moves at most one step and the later
			// checks in this call see nothing.
			InputState.clearKeys();
		}

		if (InputState.rightHeld) {
			if (selected < ((rows * columns) - 1)) {
				selected++;
				callback.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.upHeld) {
			if (selected >= columns)
			{
				selected -= columns;
				callback.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.downHeld) {
			// Up and down move by a whole row, so with the single row set in the constructor they
			// never change the index.
			if (selected < ((rows - 1) * columns)) {
				selected += columns;
				callback.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.leftSoftKeyHeld) {
			callback.invoke(this, confirmAction);
			InputState.clearKeys();
		}
	}


	public final void render(ClipGraphics g, int originX, int originY) {
		int offsetX = super.bounds.x + originX;
		int offsetY = super.bounds.y + originY;

		int spacing = (super.bounds.width - (cellFrame.width * columns)) / (columns + 1);
		int innerGap = cellFrame.height >> 2;

		for (int row = 0; row < rows; row++) {
			PanelRenderer.drawBorderBox(g, offsetX, offsetY + (row * ((innerGap * 3) + cellFrame.height)),
								super.bounds.width, (innerGap << 1) + cellFrame.height);

			sprite.position.y = offsetY + (row * ((innerGap * 3) + cellFrame.height)) + innerGap;

			for (int col = 0; col < columns; col++) {
				sprite.frame = cellIds[(row * columns) + col];

				sprite.position.x = offsetX + (col * cellFrame.width) + ((col + 1) * spacing);
				sprite.draw(g);
			}
		}

		g.setColor(0xffffff);

		// Index 5 with 4 columns gives row 1 and column 1.
		int selectedRow = selected / columns;
		int selectedCol = selected - (selectedRow * columns);

		FrameRenderer.drawPanelFrame(g, 0, offsetX + (selectedCol * cellFrame.width) + ((selectedCol + 1) * spacing) - 5,
								offsetY + (selectedRow * ((innerGap * 3) + cellFrame.height)) + innerGap - 5,
								cellFrame.width + 9, cellFrame.width + 9);
	}

}
