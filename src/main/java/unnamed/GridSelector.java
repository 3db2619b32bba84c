package unnamed;

public final class GridSelector extends Widget
{

	private Sprite imageSet	   = null;
	private Rect   cellImage	   = null;
	private int[]  cellIds		   = null;

	private int rows	= 0;
	private int columns = 0;

	public int selected = 0;

	private int confirmAction = 0;
	private int moveAction	= 0;


	public GridSelector(Sprite images, int[] ids, int width, int colCount, TextLayout hint, int confirm, int move)
	{
		super(hint);

		imageSet = images;

		cellImage = imageSet.getFrameBounds(ids[0]);
		cellIds = ids;

		rows = 1;
		columns = colCount;

		confirmAction = confirm;
		moveAction	= move;

		selectable = true;
		innerNavigation = true;
	}


	public final void setWidth(int mode) {
		super.bounds.width = mode;

		super.bounds.height = ((cellImage.height >> 1) + cellImage.height) * rows;

		if (rows > 1) {
			super.bounds.height += (cellImage.height >> 2) * (rows - 1);
		}
	}


	public final void handleTap(Callback handler, int targetX, int targetY) {
		if (hitTest(InputState.tapSamples, targetX, targetY))
		{
			int offsetX = InputState.tapSamples.start.x - targetX;
			int offsetY = InputState.tapSamples.start.y - targetY;

			int spacing = (super.bounds.width - (((Rect) cellImage).width * columns)) / (columns + 1);
			int innerGap = ((Rect) cellImage).height >> 2;

			int pickedId = -1;

			outer:
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					int cellLeft = super.bounds.x + ((col * ((Rect) cellImage).width)) + ((col + 1) * spacing);
					int cellTop = super.bounds.y + (row * ((innerGap * 3) + ((Rect) cellImage).height)) + innerGap;

					if (offsetX >= cellLeft && offsetX <= (cellLeft + ((Rect) cellImage).width) &&
						offsetY >= cellTop  && offsetY <= (cellTop + ((Rect) cellImage).height)) {
						pickedId = (row * columns) + col;
						break outer;
					}
				}
			}

			if (pickedId != -1)
			{

				if (pickedId != selected) {
					selected = pickedId;
					handler.invoke(this, moveAction);
				}

				handler.invoke(this, confirmAction);
			}

			InputState.tapSamples.reset();
		}
	}

	public final void handleKeys(Callback listener) {
		if (InputState.leftHeld) {
			if (selected > 0) {
				selected--;
				listener.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.rightHeld) {
			if (selected < ((rows * columns) - 1)) {
				selected++;
				listener.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.upHeld) {
			if (selected >= columns)
			{
				selected -= columns;
				listener.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.downHeld) {
			if (selected < ((rows - 1) * columns)) {
				selected += columns;
				listener.invoke(this, moveAction);
			}
			InputState.clearKeys();
		}

		if (InputState.startHeld) {
			listener.invoke(this, confirmAction);
			InputState.clearKeys();
		}
	}


	public final void render(ClipGraphics canvas, int baseX, int baseY) {
		int offsetX = super.bounds.x + baseX;
		int offsetY = super.bounds.y + baseY;

		int spacing = (super.bounds.width - (((Rect) cellImage).width * columns)) / (columns + 1);
		int innerGap = ((Rect) cellImage).height >> 2;

		for (int row = 0; row < rows; row++) {
			PanelRenderer.drawBorderBox(canvas, offsetX, offsetY + (row * ((innerGap * 3) + ((Rect) cellImage).height)),
								super.bounds.width, (innerGap << 1) + ((Rect) cellImage).height);

			imageSet.position.y = offsetY + (row * ((innerGap * 3) + ((Rect) cellImage).height)) + innerGap;

			for (int col = 0; col < columns; col++) {
				imageSet.frame = cellIds[(row * columns) + col];

				imageSet.position.x = offsetX + (col * ((Rect) cellImage).width) + ((col + 1) * spacing);
				imageSet.draw(canvas);
			}
		}

		canvas.setColor(0xffffff);

		int selectedRow = selected / columns;
		int selectedCol = selected - (selectedRow * columns);

		FrameRenderer.drawPanelFrame(canvas, 0, offsetX + (selectedCol * ((Rect) cellImage).width) + ((selectedCol + 1) * spacing) - 5,
								offsetY + (selectedRow * ((innerGap * 3) + ((Rect) cellImage).height)) + innerGap - 5,
								((Rect) cellImage).width + 9, ((Rect) cellImage).width + 9);
	}

}
