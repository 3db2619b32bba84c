/*
 * Reads the fixed layout measurements from const_grp.ini under Game.catalog.path and parses each
 * keyed value into a final field, once, at construction.
 */
package unnamed;

public final class LayoutConstants
{
	public final int gestureHoldMaxDeltaSquared;
	/**
	 * Each byte-typed field is parsed with Byte.parseByte, so its configured value must lie in
	 * -128..127 or construction fails.
	 */
	public final byte formHeaderTextOffset;
	public final byte formItemsSideOffset;
	public final byte formItemsTopOffset;
	public final byte formItemsBottomOffset;
	public final byte formScrollSideOffset;
	public final byte formItemSpacing;
	public final byte softKeyTextOffset;
	public final byte fadeTileSize;
	public final int formMaxWidth;
	public final int formMaxHeight;
	public final int selectorThickness;
	public final int lineSeparatorThickness;
	private int tileSize;
	private int mapTileSize;
	public final byte stripeHeight;
	
	public LayoutConstants()
	{
		// Game.catalog.path must already be set when this runs, because every field below is read
		// from this one file.
		ConfigFile ini = ConfigFile.load(Game.catalog.path + "const_grp.ini", '=');
		
		// A value that does not parse throws NumberFormatException out of the constructor, so no
		// partly filled instance is ever returned.
		this.gestureHoldMaxDeltaSquared = Integer.parseInt(ini.get("GESTURE_HOLD_MAX_DELTA_SQUARED"));
		this.formHeaderTextOffset = Byte.parseByte(ini.get("OFFSET_FROM_FORM_HEADER_TEXT_TO_HEADER_BOTTOM_BORDER"));
		this.formItemsSideOffset = Byte.parseByte(ini.get("OFFSET_FROM_FORM_ITEMS_TO_SIDE_BORDER"));
		this.formItemsTopOffset = Byte.parseByte(ini.get("OFFSET_FROM_FORM_ITEMS_TO_TOP_BORDER"));
		this.formItemsBottomOffset = Byte.parseByte(ini.get("OFFSET_FROM_FORM_ITEMS_TO_BOTTOM_BORDER"));
		this.formScrollSideOffset = Byte.parseByte(ini.get("OFFSET_FROM_FORM_SCROLL_TO_SIDE_BORDER"));
		this.formItemSpacing = Byte.parseByte(ini.get("OFFSET_BETWEEN_FORM_ITEMS"));
		this.softKeyTextOffset = Byte.parseByte(ini.get("OFFSET_SOFT_KEY_TEXT"));
		this.fadeTileSize = Byte.parseByte(ini.get("FADE_TILE_SIZE"));
		
		this.formMaxWidth = Integer.parseInt(ini.get("FORM_MAX_WIDTH"));
		this.formMaxHeight = Integer.parseInt(ini.get("FORM_MAX_HEIGHT"));
		this.selectorThickness = Integer.parseInt(ini.get("SELECTOR_THICKNESS"));
		this.lineSeparatorThickness = Integer.parseInt(ini.get("LINE_SEPARATOR_THICKNESS"));
		
		this.tileSize = Integer.parseInt(ini.get("TILE_SIZE"));
		this.mapTileSize = Integer.parseInt(ini.get("MAP_TILE_SIZE"));
		// Parsed but not stored
		Byte.parseByte(ini.get("MAP_WIDTH"));
		// Although none of them is stored, these three keys must still hold numbers in byte range,
		// or the constructor throws.
		Byte.parseByte(ini.get("MAP_HEIGHT"));
		Byte.parseByte(ini.get("RAMKA_TILE_SIZE"));
		
		this.stripeHeight = Byte.parseByte(ini.get("BOLOTO_STRIPE_HEIGHT"));
	}
}
