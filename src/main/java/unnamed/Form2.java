/*
 * Lays out a vertical list of widgets inside a framed panel, scrolls it, and routes input and
 * drawing to them. The constructor fixes the panel and viewport geometry. addItem and
 * rebuildLayout then set each widget's width, sum the heights into contentHeight and let
 * placeItems give each widget a position relative to the content top. updateVisibility sets each
 * widget's inView flag from scrollOffset, and that flag decides both which widgets can be
 * selected and which ones paintContent draws. tick either hands everything to an open popup or moves
 * the view and selection from touch samples (compact layout) or held keys, and the clamp methods
 * keep the offset within [0, contentHeight - viewHeight].
 */
package unnamed;

/**
 * A scrollable panel screen composed of interactive widgets
 * with support for focus navigation, event routing, popup flow,
 * and content scrolling.
 * <p>
 * The screen is constructed with a parent callback handler and a
 * helper TextLayout used for the title. Widget instances are added
 * progressively.
 * <p>
 * If more widgets require space than the available viewport allows,
 * the widgets are narrowed to make room for a scroll bar and the
 * hidden ones become reachable through scrolling using keyboard or
 * touch interaction.
 * <p>
 * Optional popup overlays may temporarily block interaction and
 * redirect input to dialog buttons.
 */
public final class Form2 extends Widget2 implements Callback {

	/**
	 * Child widgets managed by this panel.
	 */
	private  Widget[] items = null;

	/**
	 * Current number of active widgets.
	 */
	private  int itemCount = 0;

	/**
	 * Currently focused widget index.
	 * Value -1 means no active selection.
	 */
	private  int selectedIndex = -1;

	/**
	 * Total vertical height required by all widgets.
	 */
	private  int contentHeight = 0;

	/**
	 * Visible scrolling viewport height in pixels.
	 */
	private  int viewHeight = 0;

	/**
	 * Top of the visible scrolling viewport in pixels.
	 */
	private  int viewTop = 0;

	/**
	 * Vertical scroll offset of the visible area.
	 */
	private  int scrollOffset = 0;

	/**
	 * Rectangle describing dynamic panel dimensions.
	 */
	private  Rect layoutBounds = null;

	/**
	 * Quantized vertical scrolling increment (2× padding).
	 */
	private  byte scrollStep = 0;

	/**
	 * Cached bounds of the title frame piece.
	 */
	private static  Rect titleFrame = null;

	/**
	 * Width of a border frame tile.
	 */
	private static  int borderSize = -1;

	/**
	 * Parent callback handler.
	 */
	private  Callback listener = null;

	/**
	 * Helper layout used for wrapping panel title text.
	 */
	private  TextLayout title = null;

	/**
	 * Temporary popup dialog overlay if active.
	 */
	private  InfoPanel popup = null;

	/**
	 * Control buttons, used only outside the compact layout.
	 */
	private ButtonGroup softKeys = null;

	/**
	 * Time since the last auto repeat navigation step.
	 */
	private long elapsed = 0;

	/**
	 * Height of frame 44 plus the margin.
	 */
	private static int subViewHeight = -1;

	/**
	 * Width of frame 44 plus the margin; in compact layout the panel is
	 * centered vertically when its left edge lies beyond it.
	 */
	private static int subViewWidth = -1;

	/**
	 * Sub view item shown in compact layout.
	 */
	private TimedItem subView = null;

	/**
	 * Creates a new panel window.
	 *
	 * @param listener parent event receiver
	 * @param title the panel title
	 */
	public Form2(Callback listener, TextLayout title) {
		// The listener receives every event forwarded through invoke, and every widget gets it in
		// onTick.
		this.listener = listener;
		this.title = title;
		// Only the non-compact layout creates the ButtonGroup, and softKeys is used only on
		// non-compact paths.
		if (!Config.pointerEvents) {
			softKeys = new ButtonGroup(this);
		}
		// The frame metrics are static, so the first panel loads them and later panels reuse them.
		if(titleFrame==null) {
			titleFrame = Game.guiImages.getFrameBounds(1);
			borderSize = (Game.guiImages.getFrameBounds(2)).width;
			Rect r;
	          // subViewHeight and subViewWidth both come from frame 44, which is also the frame
	          // the compact sub view uses.
	          subViewHeight = (r = Game.guiImages.getFrameBounds(44)).height + Game.layout.softKeyTextOffset;
	          subViewWidth = r.width + Game.layout.softKeyTextOffset;
		}

		layoutBounds = new Rect();

		// initial width fixed to the map content width, centered
		layoutBounds.width = Game.layout.formMaxWidth;
		// Centers horizontally, for example a screen width of 240 and a content width of 200 give
		// x = 20.
		layoutBounds.x = (Config.screenRect.width - layoutBounds.width) >> 1;
		
		if(Config.pointerEvents) {
	          // With the left margin wider than subViewWidth, only a quarter of subViewHeight is
	          // kept free and the panel is centered. Otherwise 1.5 × subViewHeight is kept free and
	          // the panel is centered above a subViewHeight strip, for example a screen height of
	          // 320 and a subViewHeight of 40 give height 260 and y = (320-260-40)/2 = 10.
	          if (layoutBounds.x > subViewWidth) {
	        	  layoutBounds.height = Math.min(Config.screenRect.height-(subViewHeight>>2), Game.layout.formMaxHeight);
	        	  layoutBounds.y = (Config.screenRect.height - layoutBounds.height)>>1;
	          } else {
	        	  layoutBounds.height = Math.min(Config.screenRect.height-(subViewHeight)-(subViewHeight>>1), Game.layout.formMaxHeight);
	        	  layoutBounds.y = (Config.screenRect.height - layoutBounds.height - (subViewHeight))>>1;
	          }
		} else {
			// initial height leaves room for the control footer
			layoutBounds.height = Math.min(
					Config.screenRect.height - (ButtonGroup.getHeight()<<1),
					Game.layout.formMaxHeight);
			// Centers the panel in the screen height minus one footer height, leaving the footer
			// strip at the bottom, while the height above reserved two footer heights.
			layoutBounds.y = (
					Config.screenRect.height -
					layoutBounds.height -ButtonGroup.getHeight()) >> 1;
		}
		// wrap the title to the panel width
		title.wrap(layoutBounds.width);

		// The cast to byte means padding must stay below 64 for the doubled step to keep its
		// value.
		scrollStep = (byte)(Game.layout.formItemsSideOffset << 1);

		// initial storage capacity
		items = new Widget[10];

		// startup viewport geometry
		int r = titleFrame.height;
		// The viewport starts below the title piece plus the top offset and ends the bottom offset above the panel
		// bottom, and widgets are drawn at viewTop minus scrollOffset.
		viewTop = layoutBounds.y + r +
				Game.layout.formItemsTopOffset;
		viewHeight = layoutBounds.height - r -
				Game.layout.formItemsBottomOffset;

		// initial content height
		recomputeContentHeight();
	}

	/**
	 * Registers a new widget into the panel.
	 * <p>
	 * Depending on available space the insertion may:
	 * <ul>
	 * <li>narrow all widgets to make room for the scroll bar,
	 * <li>reposition existing widget bounds,
	 * <li>or enable scrolling behaviors.
	 * </ul>
	 *
	 * @param item widget instance to register
	 */

	public final void addItem(Widget item) {
		// Expand storeage when needed...
		if (itemCount == items.length) {
			// Grows capacity by 10 slots whenever the array is full, copying the existing widgets
			// over.
			int newLength;
			Widget[] temp = new Widget[newLength = items.length + 10];
			if (temp.length > items.length) {
				System.arraycopy(items, 0, temp, 0, items.length);
			} else {
				System.arraycopy(items, 0, temp, 0, newLength);
			}
			items = temp;
		}

		items[itemCount] = item;
		itemCount++;

		// Branches on whether the content already overflowed before this widget: if not, the new
		// widget first gets the full inner width.
		if (contentHeight <= viewHeight) {
			item.setWidth(layoutBounds.width - (Game.layout.formItemsSideOffset << 1));
			if (itemCount > 1) {
				contentHeight += Game.layout.formItemSpacing;
			}
			// itemHeight adds the widget's own optional spacing, and the itemSpacing added just
			// before separates it from its predecessor.
			contentHeight += itemHeight(itemCount - 1);

			// This widget made the content overflow, so every widget is narrowed by the scroll side offset plus
			// the scroll bar width. Narrower widgets may wrap taller, so the total is recomputed
			// from scratch rather than incremented.
			if (contentHeight > viewHeight) {
				setLayoutWidth(
						layoutBounds.width -
						(Game.layout.formItemsSideOffset << 1) -
						Game.layout.formScrollSideOffset -
						HealthBarRenderer.getBarWidth());
				recomputeContentHeight();
				placeItems();
				updateVisibility();
			} else {
				placeItems();
				updateVisibility();
			}
		} else {
			// Already scrolling, so all widgets, the new one included, are narrowed before its
			// height is added, and the sum then uses the narrowed height.
			setLayoutWidth(
					layoutBounds.width -
					(Game.layout.formItemsSideOffset << 1) -
					Game.layout.formScrollSideOffset -
					HealthBarRenderer.getBarWidth());
			if (itemCount > 1) {
				contentHeight += Game.layout.formItemSpacing;
			}
			contentHeight += itemHeight(itemCount - 1);
			placeItems();
			updateVisibility();
		}
		/*
		 * Assign the next selectable widget if no valid selection exists.
		 */
		if (selectedIndex == -1 || !items[selectedIndex].selectable) {
			int t;
			// findNextVisible searches after selectedIndex, so with -1 it scans from index 0, and
			// a hit becomes the selection and receives stepDown, as in downward navigation.
			if ((t = findNextVisible()) >= 0 && t <= (itemCount - 1)) {
				selectedIndex = t;
				items[selectedIndex].stepDown();
				return;
			} else {
				// With no in-view focusable widget, the selection falls back to index 0 even when
				// that widget is out of view.
				if(itemCount>0){
					// Default to selecting first
					selectedIndex=0;
				}
			}
		}
	}

	/** Shrinks the panel height to fit its content when the content is shorter than the view */
	public final void show() {
		// Only shrinks, never grows, for example contentHeight 100, itemSpacing 4 and viewHeight
		// 200 give a new viewHeight of 108, unless borderSize × 3 is larger.
		if (contentHeight + (Game.layout.formItemSpacing << 1) < viewHeight) {
			int r = titleFrame.height;
			// keep the view height at least three frame tiles high
			viewHeight = contentHeight + (Game.layout.formItemSpacing << 1); 
			if(viewHeight<(borderSize*3)) {
				viewHeight=borderSize * 3;
			}
			// The panel height is rebuilt from the new view height, the title piece and the bottom offset,
			// then y is recentered with the constructor's rules.
			layoutBounds.height = viewHeight +
					r + Game.layout.formItemsBottomOffset;
			if(Config.pointerEvents) {
		          if (layoutBounds.x > subViewWidth) {
		        	  layoutBounds.y = (Config.screenRect.height - layoutBounds.height)>>1;
		          } else {
		        	  layoutBounds.y = (Config.screenRect.height - layoutBounds.height - (subViewHeight))>>1;
		          }
			} else {
				layoutBounds.y = (Config.screenRect.height -
						layoutBounds.height - ButtonGroup.getHeight()) >> 1;
			}
			viewTop = layoutBounds.y + r + Game.layout.formItemsTopOffset;
			// Positions are redone because viewHeight changed, and placeItems centers the content
			// vertically once it fits.
			placeItems();
			updateVisibility();
		}
	}

	/** Adds the sub view: a timed item in compact layout, otherwise a soft key label; frame is not read, the item always shows frame 44 */
	public final void showSubView(int buttonText, int frame, int actionId) {
		// Compact layout builds a TimedItem from frame 44 anchored margin pixels from the
		// bottom-left corner, and only compact-mode tick and paintContent update and draw it.
		if(Config.pointerEvents) {
			subView = new TimedItem(Game.guiImages, 44, this, actionId);
			subView.setPosition(Game.layout.softKeyTextOffset,
					Config.screenRect.height -
					subView.box.height -
					Game.layout.softKeyTextOffset);
		}else { //just set up the button
			// Outside compact layout the button text goes to the soft keys as a label paired with
			// actionId.
			softKeys.setThirdItem(new TextLayout(buttonText), actionId);
		}
	}

	/**
	 * Updates the panel state using elapsed frame duration.
	 * <p>
	 * If a popup overlay is active all logic is forwarded to it.
	 * Otherwise scrolling and selection navigation occur according
	 * to repeat timing rules, and the widgets are updated.
	 *
	 * @param elapsedMs elapsed milliseconds since previous frame
	 */

	public final void tick(long elapsedMs) {
		// A popup takes all updates while it is open
		if (popup != null) {
			// Returning here skips widget ticks and soft key input, so the panel behind the popup is
			// frozen.
			popup.update(elapsedMs);
			return;
		} else {
			if(Config.pointerEvents) {
				if(subView != null) {
					subView.update(elapsedMs);
				}
				for(int x = 0; x < itemCount; x++){
					// Each widget gets this panel as callback and its on-screen origin, the same
					// origin paintContent draws at.
					items[x].handleTap(this, layoutBounds.x, viewTop - scrollOffset);
				}
				// scroll by the touch movement
				if(InputState.holdSamples.active) {
					// The touch movement in y is subtracted from the offset, then clampScroll
					// bounds it and refreshes visibility.
					scrollOffset -= InputState.holdSamples.current.y;
					clampScroll();
				}
				if(InputState.dragSamples.active) {
					scrollOffset -= InputState.dragSamples.current.y;
					clampScroll();
				}
				// Clearing the consumed samples keeps the same movement from being applied again
				// next frame.
				InputState.flushSamples(); // clear the consumed touch samples
			} else {
				// Up and down navigation with auto repeat every 250 ms
				elapsed += elapsedMs;
				// elapsed is reset only when a step is taken, so a held key steps once per 250 ms
				// or more, for example with 60 ms frames on every fifth frame (300 ms).
				if (InputState.upHeld && elapsed > 250) { 
					int r;
					// If the selected widget has inner navigation and canStepUp is true, only its stepUp is
					// called and the selection stays. Otherwise the selection moves to the
					// previous in-view focusable widget, or the view scrolls up by scrollStep when
					// there is none.
					if (selectedIndex != -1 && items[selectedIndex].innerNavigation) {
						if (items[selectedIndex].canStepUp()) {
							items[selectedIndex].stepUp();
							scrollToSelection();
						} else {
							if ((r = findPrevVisible()) >= 0 && r <= (itemCount - 1)) {
								// stepUp is called on both the old and the new selection.
								items[selectedIndex].stepUp();
								selectedIndex = r;
								items[selectedIndex].stepUp();
								scrollToSelection();
							} else if (scrollOffset > 0) {
								// With nothing selectable above, scrolling by scrollStep still
								// reaches content that has no focusable widget.
								scrollOffset -= scrollStep;
								clampScroll();
								clampScrollBottom();
							}
						}
					} else { // no active selection: select the previous item or scroll
						if ((r = findPrevVisible()) >= 0 && r <= (itemCount - 1)) {
							selectedIndex = r;
							items[selectedIndex].stepUp();
							scrollToSelection();
						} else if (scrollOffset > 0) {
							scrollOffset -= scrollStep;
							clampScroll();
							clampScrollBottom();
						}
					}
					elapsed = 0;
				} else if (InputState.downHeld && elapsed > 250) { 
					int r;
					// Mirror of the up branch, using canStepDown and stepDown and searching forward.
					if (selectedIndex != -1 && items[selectedIndex].innerNavigation) {
						if (items[selectedIndex].canStepDown()) {
							items[selectedIndex].stepDown();
							scrollToSelection();
						} else {
							if ((r = findNextVisible()) >= 0 && r <= (itemCount - 1)) {
								items[selectedIndex].stepDown();
								selectedIndex = r;
								items[selectedIndex].stepDown();
								scrollToSelection();
							} else if (scrollOffset + viewHeight < contentHeight) {
								scrollOffset += scrollStep;
								clampScroll();
								clampScrollBottom();
							}
						}
					} else {
						if ((r = findNextVisible()) >= 0 && r <= (itemCount - 1)) {
							selectedIndex = r;
							items[selectedIndex].stepDown();
							scrollToSelection();
						} else if ( scrollOffset + viewHeight < contentHeight) {
							scrollOffset += scrollStep;

							clampScroll();
							clampScrollBottom();
						}
					}
					elapsed = 0;
				}

				// Without a first soft key action, show the selected widget's key hint on the first soft key
				if (softKeys.getFirstAction() == -1) {
					if (selectedIndex != -1 && items[selectedIndex].inView) {
						softKeys.setFirstItem(items[selectedIndex].keyHint, -1);
					} else {
						softKeys.setFirstItem(null, -1);
					}
				}
			}
		}

		// update every widget
		for (int x = 0; x < itemCount; x++) {
			// Every widget ticks each frame, in view or not, with the outer listener rather than
			// this panel.
			items[x].onTick(listener, elapsedMs);
		}

		if(!Config.pointerEvents) {
			// The selected in-view widget gets handleKeys with this panel as callback, so its events
			// come back through invoke.
			if (selectedIndex != -1 && items[selectedIndex].inView) {
				items[selectedIndex].handleKeys(this);
			}
			// let the soft keys handle their input
			softKeys.handleInput();
		}
	}

	/**
	 * Moves the scroll offset until the selected widget becomes
	 * visible within the scrolling viewport area.
	 */
	private void scrollToSelection() {
		if (selectedIndex == -1)
			return;
		// Active widgets report their extent through getTop and getBottom, and the others through
		// bounds. The view scrolls just far enough to show that edge plus padding, for example
		// bottom 300, viewHeight 200 and padding 8 give an offset of 108.
		if (items[selectedIndex].innerNavigation) {
			if (items[selectedIndex].getTop() < scrollOffset) {
				scrollOffset = items[selectedIndex].getTop() - Game.layout.formItemsSideOffset;
			} else if (items[selectedIndex].getBottom() > scrollOffset + viewHeight) {
				scrollOffset = items[selectedIndex].getBottom() - viewHeight + Game.layout.formItemsSideOffset;
			}
		} else {
			if (items[selectedIndex].bounds.y < scrollOffset) {
				scrollOffset = items[selectedIndex].bounds.y - Game.layout.formItemsSideOffset;
			} else if (items[selectedIndex].bounds.y + items[selectedIndex].bounds.height
					> scrollOffset + viewHeight) {

				scrollOffset = (items[selectedIndex].bounds.y +
						items[selectedIndex].bounds.height - viewHeight + Game.layout.formItemsSideOffset);
			}
		}
		// The padding margin can push the offset past either end, so both clamps follow.
		clampScroll();
		clampScrollBottom();
	}

	private void clampScroll() {
		// clamp scrolling limits
		if (scrollOffset > contentHeight - viewHeight) {
			scrollOffset = contentHeight - viewHeight;
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		// Every clamp refreshes the inView flags, because drawing and selection read them.
		updateVisibility();
	}

	/** Snaps the scroll offset to either end when it lies within padding of it */
	private void clampScrollBottom() {
		// Snaps to an end when within padding of it, for example padding 8, content 500 and view
		// 200: offset 295 leaves 5 below, so it snaps to 300.
		if (scrollOffset < Game.layout.formItemsSideOffset) {
			scrollOffset = 0;
			updateVisibility();
			return;
		}
		if (contentHeight > viewHeight &&
				contentHeight - scrollOffset - viewHeight < Game.layout.formItemsSideOffset) {
			scrollOffset = contentHeight - viewHeight;
			updateVisibility();
		}
	}

	/** Find the first visible and selectable widget searching forward
	 * from the current selection
	 **/
	private int findNextVisible() {
		int index;
		for (index = (selectedIndex + 1); index < itemCount; index++) {
			if (items[index].inView && items[index].selectable) {
				break;
			}
		}
		// The loop ends with index equal to itemCount when nothing matches, and that becomes -1.
		if (index == itemCount) {
			index= -1;
		}
		return index;
	}

	/** Find the first visible and selectable widget searching in reverse
	 * from the current selection
	 **/
	private int findPrevVisible() {
		int index;
		for (index = selectedIndex - 1; index >= 0; index--) {
			if (items[index].inView && items[index].selectable) {
				break;
			}
		}
		// A failed search already leaves index at -1, which callers treat as none found.
		if (index < 0) {
			index = -1;
		}
		return index;
	}

	/**
	 * Recomputes layout after width changes or invalidations.
	 * <p>
	 * Ensures dynamic spacing and title wrapping still fit current
	 * panel geometry constraints.
	 */

	public final void rebuildLayout() {
		// Tries the full inner width first, and narrows for the scroll bar only if the content
		// still overflows, as addItem does.
		setLayoutWidth(layoutBounds.width - (Game.layout.formItemsSideOffset << 1));
		recomputeContentHeight();
		if (contentHeight > viewHeight) {
			setLayoutWidth(layoutBounds.width - (Game.layout.formItemsSideOffset << 1) -
					Game.layout.formScrollSideOffset - HealthBarRenderer.getBarWidth());
			recomputeContentHeight();
		}
		placeItems();
		// Shorter content can leave the old offset past the end, so it is clamped again.
		clampScroll();
	}

	private void setLayoutWidth(int width) {
		// the title wraps to the full panel width
		title.wrap(layoutBounds.width);
		for (int x = 0; x < itemCount; x++) {
			items[x].setWidth(width);
		}
	}

	private void recomputeContentHeight() {

		// Counts itemSpacing above the first and below the last widget, plus one between each
		// pair, for example spacing 4 and two 20-pixel widgets give 8+20+4+20 = 52.
		contentHeight = Game.layout.formItemSpacing << 1;

		for (int x = 0; x < itemCount; x++) {
			contentHeight += itemHeight(x);
			if (x != (itemCount - 1)) {
				contentHeight += Game.layout.formItemSpacing;
			}
		}
	}

	/** Height of an item including its optional top and bottom spacing */
	private int itemHeight(int index) {
		int height = 0;
		// Layer bit 8 adds spacing above and bit 16 adds spacing below, and placeItems reads the
		// same bits, so heights and positions agree.
		if ((items[index].layoutFlags & 8) == 8) {
			height += Game.layout.formItemSpacing;
		}
		height += items[index].bounds.height;
		if ((items[index].layoutFlags & 16) == 16) {
			height += Game.layout.formItemSpacing;
		}
		return height;
	}

	private void placeItems() {
		int y = 0;
		int x = Game.layout.formItemsSideOffset;
		int scrollBarSpace = 0;
		// Content that fits starts at half the spare height, and overflowing content makes scrollBarSpace
		// reserve the scroll bar width for centered and right-aligned widgets.
		if (viewHeight >= contentHeight) {
			y = (viewHeight - contentHeight) >> 1;
		} else {
			scrollBarSpace += Game.layout.formScrollSideOffset + HealthBarRenderer.getBarWidth();
		}
		for (int i = 0; i < itemCount; i++) {

			// The first widget starts itemSpacing below y, and each later one starts itemSpacing
			// below the previous bottom.
			int top = y + Game.layout.formItemSpacing; // spacing above every item
			if ((items[i].layoutFlags & 8) == 8) {
				top += Game.layout.formItemSpacing;
			}

			// Bit 4 centers within the inner width minus scrollBarSpace, bit 1 left-aligns and bit 2
			// right-aligns. With none set, x keeps the previous widget's value. For example width
			// 200, padding 8 and a 100-pixel widget give x = 8 + (184-100)/2 = 50.
			if ((items[i].layoutFlags & 4) == 4) {
				x = Game.layout.formItemsSideOffset +
						((layoutBounds.width - (Game.layout.formItemsSideOffset << 1) -
								items[i].bounds.width - scrollBarSpace) >> 1);
			} else if ((items[i].layoutFlags & 1) == 1) {
				x = Game.layout.formItemsSideOffset;
			} else if ((items[i].layoutFlags & 2) == 2) {
				x = layoutBounds.width - Game.layout.
						formItemsSideOffset - items[i].bounds.width - scrollBarSpace;
			}
			// Bounds are relative to the content top, and drawing and touch add viewTop -
			// scrollOffset.
			items[i].bounds.x = x;
			items[i].bounds.y = top;
			y = top + items[i].bounds.height;
			if ((items[i].layoutFlags & 16) == 16) {
				y += Game.layout.formItemSpacing;
			}
		}
	}

	/** Marks which widgets lie inside the currently visible view */
	private void updateVisibility() {
		for (int t = 0; t < itemCount; t++) {
			// A widget counts as in view if it overlaps [scrollOffset, scrollOffset + viewHeight],
			// where touching an edge counts.
			if ((items[t].bounds.y + items[t].bounds.height >=
					this.scrollOffset) &&
					(items[t].bounds.y <=
							this.scrollOffset + viewHeight)) {
				items[t].inView = true;
			} else {
				items[t].inView = false;
			}

		}
	}

	public final void invoke(Object source, int event) {
		// Events from widgets, the soft keys and the popup all pass to the parent unchanged.
		listener.invoke(source, event);
	}
	
	
	/**
	 * Opens a popup panel over this one. A button is added only
	 * when its event is not -1.
	 * @param info popup content
	 * @param confirmText text of the left button
	 * @param confirmEvent event of the left button
	 * @param cancelText text of the right button
	 * @param cancelEvent event of the right button
	 */

	public synchronized final void openPopup(TextLayout info,
			int confirmText, int confirmEvent,
			int cancelText, int cancelEvent
			) {
		// Replaces any open popup, and sharing the panel's lock with paintContent keeps a draw from
		// running while the buttons are added.
		popup = new InfoPanel(this, 0);
		if(confirmEvent != -1) {
			popup.setLeftItem(new TextLayout(confirmText),confirmEvent);
		}
		if(cancelEvent != -1) {
			popup.setRightItem(new TextLayout(cancelText), cancelEvent);
		}
		popup.setContent(info);
	}

	public synchronized final void closePopup() {
		// Dropping the reference returns tick and paintContent to the panel on their next call.
		if (popup != null) {
			popup = null;
		}
	}

	/**
	 * Renders all visible panel widgets and overlays.
	 * <p>
	 * Background framing, title text, scrolling
	 * offsets, selection overlays, popup dialogs,
	 * and scrollbar indicators are drawn in sequence.
	 *
	 * @param g graphics rendering context
	 */
	protected synchronized final void paintContent(ClipGraphics g) {

		// Draw the title bar
		Sprite s = Game.guiImages;
		// The shared sprite is reconfigured for every piece, and each right-hand copy uses
		// transform 2 placed at the panel's last pixel column.
		s.transform = 0;
		s.frame = 0;
		s.position.x = layoutBounds.x;
		s.position.y = layoutBounds.y;
		s.draw(g);
		s.transform = 2;
		s.position.x = layoutBounds.x + layoutBounds.width - 1;
		s.draw(g);

		// The title middle tiles cover the width between the corners, rounded up, and the last
		// tile is snapped two tiles from the right edge. For example width 200 and tile 16 give
		// quota 168, times 11, ten tiles from x+16 to x+160 and the last at x+168.
		int quota = layoutBounds.width - (titleFrame.width << 1);
		int times = quota / titleFrame.width;
		if ((quota % titleFrame.width) != 0)
			times++;
		s.frame = 1;
		s.transform = 0;
		s.position.x = layoutBounds.x + (titleFrame.width);
		for (int t = 0; t < times - 1; t++) {
			s.draw(g);
			s.position.x += titleFrame.width;
		}
		s.position.x = layoutBounds.x + layoutBounds.width -
				(titleFrame.width << 1);
		s.draw(g);
		// The title's first block sits so its bottom is the header text offset above the bottom of the title
		// piece.
		title.drawLines(
				g, layoutBounds.x,
				layoutBounds.y + titleFrame.height -
				title.getBlockHeight(0,0) -
				Game.layout.formHeaderTextOffset,0,0,0);
		s = Game.guiImages;
		int r = titleFrame.height;

		// Draw background panel
		s.frame = 2;
		s.transform = 0;
		s.position.x = layoutBounds.x;
		s.position.y = layoutBounds.y + r;

		s.draw(g);
		s.transform = 2;
		s.position.x = layoutBounds.x + layoutBounds.width - 1;
		s.draw(g);

		s.frame = 4;
		s.transform = 0;
		s.position.x = layoutBounds.x;
		s.position.y = layoutBounds.y + layoutBounds.height -
				borderSize;

		s.draw(g);
		s.transform = 2;
		s.position.x = layoutBounds.x + layoutBounds.width - 1;
		s.draw(g);

		s.transform = 0;
		// Frames 6 and 5 tile the top and bottom edges in borderSize steps, and the last pair is
		// snapped against the right corner.
		times = (layoutBounds.width - (borderSize << 1)) / borderSize +
				1;
		s.position.x = layoutBounds.x + borderSize;
		for (int t = 0; t < times - 1; t++) {
			s.frame = 6;
			s.position.y = layoutBounds.y + r;
			s.draw(g);
			s.position.y = layoutBounds.y + layoutBounds.height -
					borderSize;
			s.frame = 5;
			s.draw(g);
			s.position.x += borderSize;
		}
		s.frame = 6;

		s.position.y = layoutBounds.y + r;
		s.position.x = layoutBounds.x + layoutBounds.width -
				(borderSize << 1);

		s.draw(g);
		s.position.y = layoutBounds.y + layoutBounds.height -
				borderSize;
		s.frame = 5;

		s.draw(g);

		// Frame 3 tiles both sides downward from below the top corners, and a final pair is placed
		// one tile above the bottom corners.
		times = (layoutBounds.height - r -
				(borderSize << 1)) / borderSize +
				1;
		s.frame = 3;
		s.position.y = layoutBounds.y + r + borderSize;
		for (int t = 0; t < times - 1; t++) {
			s.transform = 0;
			s.position.x = layoutBounds.x;
			s.draw(g);
			s.transform = 2;
			s.position.x = layoutBounds.x + layoutBounds.width - 1;
			s.draw(g);
			s.position.y += borderSize;
		}

		s.transform = 0;
		s.position.x = layoutBounds.x;
		s.position.y = layoutBounds.y + layoutBounds.height -
				(borderSize << 1);
		s.draw(g);
		s.transform = 2;
		s.position.x = layoutBounds.x + layoutBounds.width -
				1;
		s.draw(g);

		g.setColor(0x919191);
		g.fillRectangle(
				layoutBounds.x + borderSize, layoutBounds.y + r + borderSize,
				layoutBounds.width - (borderSize << 1),
				layoutBounds.height - r - (borderSize << 1));

		// ---- Actual list rendering ----
		// Widgets are drawn using current scroll
		// offset and clipped to viewport bounds.
		int clipLeft = g.getClipLeft();
		// The old clip is saved so it can be restored in the same argument order after the list is
		// drawn.
		int clipTop = g.getClipTop();
		int clipWidth = g.getClipLogicalWidth();
		int clipHeight = g.getClipLogicalHeight();
		// Clipping to the viewport cuts off widgets that are only partly scrolled into view.
		g.setClipRect(layoutBounds.x, viewTop,layoutBounds.width, viewHeight);
		for (int x = 0; x < itemCount; x++) {
			// only widgets inside the view are drawn
			if (items[x].inView) {
				items[x].renderAt(g, layoutBounds.x,
						viewTop - scrollOffset);
				// Only the selected, visible widget gets an overlay, and only outside compact
				// layout.
				if (selectedIndex == x && items[x].selectable &&
						!Config.pointerEvents) {
					items[x].renderOverlay(g, layoutBounds.x,
							viewTop - scrollOffset);
				}
			}
		}
		// draw scroll bar
		if (viewHeight < contentHeight) {
			// The bar sits the scroll side offset inside the right edge, and its last argument is a percentage,
			// for example offset 150 of a 300-pixel range gives 50. It is drawn only when the
			// content exceeds the view.
			HealthBarRenderer.drawBar(g,
					layoutBounds.x + layoutBounds.width -
					Game.layout.formScrollSideOffset -
					HealthBarRenderer.getBarWidth(),
					viewTop + borderSize,
					contentHeight - (borderSize << 1),
					viewHeight - (borderSize << 1),
					scrollOffset * 100 / (contentHeight - viewHeight));
		}
		g.setClipRect(clipLeft, clipTop, clipWidth, clipHeight);
		// The sub view is drawn after the clip is restored, so it is not confined to the viewport.
		if (Config.pointerEvents && subView != null) {
			subView.paint(g);
		}

		// Render popup overlay last if it
		// exists (drawn on top of panel)
		if (popup != null) {
			// The popup is drawn last, after a background pass, so it covers the panel.
			PanelRenderer.drawFade(g);
			popup.paint(g);
		}
	}
}
