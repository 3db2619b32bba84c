/*
 * Holds a map marker's position, a shadow position one tile higher, a looping icon animation and a
 * countdown label. The first marker built also fills Level's shared selected index and camera
 * offset from the icon and label sizes.
 */
package unnamed;

final class Marker
{

	Vector2 position;
	Vector2 shadowPosition;

	long timer;

	public boolean finished;

	Sprite icon;
	TextLayout label;


	public Marker(Level level, int posX, int posY, int countdownLeft, boolean singleWave)
	{
		position = new Vector2(posX, posY);
		shadowPosition = new Vector2(posX, posY - TileMap.tileHeight);

		timer = 0L;
		finished = false;

		icon = new Sprite(Game.catalog.markerData, Game.catalog.markerImage);

		if (singleWave)
		{
			icon.setAnimation(0);
		}
		else
		{
			icon.setAnimation(1);
		}

		icon.setLooping();


		if (Level.getSelectedIndex() == -1) {
			Rect iconArea = icon.getFrameBounds(3);
			Level.setSelectedIndex(iconArea.width);
		}

		label = new TextLayout(String.valueOf(countdownLeft));

		if (Level.getCameraOffset() == null) {
			Level.setCameraOffset(new Vector2(Level.getSelectedIndex(), -(label.getHeight() >> 1)));
		}
	}

}
