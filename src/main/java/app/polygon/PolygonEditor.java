package app.polygon;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import app.swing.FloatPoint;
import app.swing.ZoomablePanel;

/**
 * This panel is capable of displaying several {@link EditablePolygon}s.
 * Optionally all polygons are displayed at once and only selected one is editable.
 * <p>
 * There are three modes:
 * <ol>
 * <li>Default mode:
 *  <ul>
 *   <li>Hold right/middle button to drag</li>
 *   <li>Hold left button to drag selected vertex</li>
 *   <li>Selected vertex is highlighted</li>
 *  </ul>
 * </li>
 * <li>Add point mode:
 *  <ul>
 *   <li>Left click to add point</li>
 *   <li>Hover to see what vertex will be added</li>
 *  </ul>
 * </li>
 * <li>Remove point mode:
 *  <ul>
 *   <li>Left click to remove selected vertex</li>
 *   <li>Selected vertex is highlighted</li>
 *  </ul>
 * </li>
 * </ol>
 * Adding can be cancelled by locating mouse out of panel area. Technical details:
 * <ol>
 * <li>All units are in image points.</li>
 * <li>Vertex order reflects their index in internal data.</li>
 * <li>Zooming in and out is also made with mouse wheel.</li>
 * </ol>
 */
public final class PolygonEditor extends ZoomablePanel implements MouseListener, MouseMotionListener, MouseWheelListener {

	// Data fields
	
	private List polygons = new ArrayList();
	
	// State fields
	
	private int selectedVertex = -1;
	/**
	 * -1 means no polygon is selected. selectedVertex uses -1 the same way for the selected
	 * polygon's points.
	 */
	private int selectedPolygon = -1;
	
	/**
	 * Mouse offset from the vertex handle at press time, in panel pixels. It stops the vertex from
	 * jumping to the cursor.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	
	/**
	 * Scroll offset plus press position. Scrolling to this minus the current mouse position keeps
	 * the pressed point under the cursor.
	 */
	private int dragStartX;
	private int dragStartY;
	
	/**
	 * Candidate point in image coordinates. insertIndex -1 means no candidate is drawn or
	 * inserted.
	 */
	private int insertX = -1, insertY = -1;
	private int insertIndex = -1;

	// Configuration fields
	
	private boolean showAllPolygons;
	private boolean panning;
	
	/** Current mouse action. */
	private int editMode = MODE_DEFAULT;
	
	/**
	 * MODE_DRAG is entered only by pressing on a handle in MODE_DEFAULT. Releasing the left button
	 * returns to MODE_DEFAULT.
	 */
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_ADD = 1;
	private static final int MODE_DEL = 2;
	private static final int MODE_DRAG = 3;
	
	private float minZoom = 0.1f;
	private float maxZoom = 10.0f;
	
	// Extensions

	/** Not {@code null} if someone would like to know about polygon changes. */
	private PolygonEditListener listener;
	
	public PolygonEditor() {
		// All mouse events are handled by this class.
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}
	
	public final void setListener(PolygonEditListener listener) {
		this.listener = listener;
	}
	
	// ====================================================================
	// Configuration
	// ====================================================================

	public final void setShowAllPolygons(boolean showAllPolygons) {
		this.showAllPolygons = showAllPolygons;
	}
	
	public final void setAddMode() {
		editMode = MODE_ADD;
		updateCursor();
	}
	
	public final void setDeleteMode() {
		editMode = MODE_DEL;
		updateCursor();
	}

	public final void resetMode() {
		editMode = MODE_DEFAULT;
		updateCursor();
	}
	
	public final int getSelectedPolygonIndex() {
		return selectedPolygon;
	}

	public final void selectPolygon(EditablePolygon polygon) {
		// A polygon that is not in the list gives -1, which clears the selection.
		selectedPolygon = polygons.indexOf(polygon);
		selectedVertex = -1;
	}
	
	/**
	 * Screen caches depend on zoom, so every one must be dropped when the zoom changes.
	 */
	public final void invalidateAllPolygons() {
		for (int i = 0; i < polygons.size(); i++) {
			invalidatePolygon(i);
		}
	}
	
	private void invalidatePolygon(int index) {
		if (index >= 0 && index < polygons.size()) {
			((EditablePolygon)polygons.get(index)).polygonCache = null;
		}
	}

	/**
	 * Builds the screen polygon lazily and stores it until points or zoom change.
	 */
	private Polygon toPolygon(EditablePolygon editable) {
		Polygon cache = editable.polygonCache;
		if (cache == null) {
			cache = new Polygon();
			for (Iterator i = editable.getPoints().iterator(); i.hasNext(); ) {
				Point p = (Point)i.next();
				cache.addPoint(toScreen(p.x), toScreen(p.y));
			}
			editable.polygonCache = cache;
		}
		return cache;
	}

	/**
	 * Maps an image pixel to the centre of its screen block. Example: zoom 4, pixel 10 gives
	 * 10*4+2 = 42.
	 */
	private int toScreen(int imageCoord) {
		float zoom = getZoom();
		return Math.round(imageCoord * zoom + zoom / 2);
	}

	// ====================================================================
	// Configuration
	// ====================================================================
	
	public final void setZoomRange(float min, float max) {
		// min must lie in 0.1..10. The current zoom is then pulled into the new range.
		if (min < 0.1f || min > 10.0f) {
			throw new IllegalArgumentException("Invalid zoom range");
		}
		
		minZoom = min;
		maxZoom = max;
		if (getZoom() < min) {
			setZoom(min);
		} else if (getZoom() > max) {
			setZoom(max);
		}
	}
	
	@Override
	public final void setZoom(float zoom) {
		float currentZoom = getZoom();
		float targetZoom = clampFloat(zoom, minZoom, maxZoom);

		// Caches are dropped only when the zoom really changes.
		if (currentZoom != targetZoom) {
			super.setZoom(targetZoom);
			
			invalidateAllPolygons();
		}
	}
	
	// ====================================================================
	// Data manipulations
	// ====================================================================
	
	public final void addPolygon(EditablePolygon polygon) {
		polygons.add(polygon);
		invalidatePolygon(polygons.size() - 1);
	}
	
	public final void removePolygon(EditablePolygon polygon) {
		int index = polygons.indexOf(polygon);
		if (index >= 0) {
			polygons.remove(index);
		}
		
		// Keeps the same polygon selected by shifting the index down when an earlier polygon is
		// removed.
		if (index == selectedPolygon) {
			selectedPolygon = -1;
		} else if (index >= 0 && index < selectedPolygon) {
			selectedPolygon--;
		}
	}

	// ====================================================================
	// Operation
	// ====================================================================
	
	@Override
	public final void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		super.paintComponent(g);
		
		// Enter image coordinates.
		AffineTransform transform = g2d.getTransform();
		// From here on, screen-polygon coordinates are drawn relative to the scroll offset.
		g2d.translate(-getOffsetX(), -getOffsetY());
		
        EditablePolygon selectedPoly = selectedPolygon == -1 ? null : (EditablePolygon)polygons.get(selectedPolygon);
		if (showAllPolygons) {
			// Preserve order of polygons.
			for (int i = polygons.size() - 1; i >= 0; i--) {
				EditablePolygon poly = (EditablePolygon)polygons.get(i);

				paintPolygon(g2d, poly, i == selectedPolygon);
			}
		} else if (selectedPoly != null) {
			paintPolygon(g2d, selectedPoly, true);
		}
		
		if (selectedPoly != null) {
			// Editable polygon highlights vertices and inserted one (which is not belongs to polygon effectively).
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			Polygon poly = toPolygon(selectedPoly);
			for (int i = 0; i < poly.npoints; i++) {
				boolean selected = i == selectedVertex;
				// Each handle is a 6x6 square centred on its vertex. mousePressed hit-tests the
				// same ±3 box.
				int x = poly.xpoints[i] - 3;
				int y = poly.ypoints[i] - 3;
				g2d.setPaint(selected ? Color.black : Color.white);
				g2d.fillRect(x, y, 6, 6);
				g2d.setPaint(selected ? Color.white : Color.black);
				g2d.drawRect(x, y, 6, 6);
			}
			
			if (insertIndex != -1) {
				g2d.setPaint(Color.black);
				g2d.drawRect(toScreen(insertX) - 3, toScreen(insertY) - 3, 6, 6);
			}
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		float zoom = getZoom();
		// Above 1 the zoom is rounded, below 1 it is shown as is (0.25 gives "0.25x"), and exactly
		// 1 shows nothing.
		String zoomText = (zoom > 1) ? (Math.round(zoom) + "x") : (zoom < 1) ? (zoom + "x") : null;

		// Restore origin to display zoom value as inscription.
		if (zoomText != null) {
			// Restores the transform saved before the translate, so the text is placed in panel
			// coordinates.
			g2d.setTransform(transform);
			
			// Paint shadowed white text at bottom-left.
			g.setColor(EditorCursors.shadowColor);
			// The shadow is drawn one pixel right and down, under the text.
			g.drawString(zoomText, 9, getHeight() - 7);
			g.setColor(EditorCursors.textColor);
			g.drawString(zoomText, 8, getHeight() - 8);
		}
	}

	private void paintPolygon(Graphics2D g2d, EditablePolygon poly, boolean selected) {
		Polygon cache = toPolygon(poly);
		
		// Fill.
		Color fillColor = selected ? poly.getHighlightColor() : poly.getFillColor();
		// A null colour skips the fill. Likewise a null line colour skips the outline, and the
		// selected line colour starts as null.
		if (fillColor != null) {
			g2d.setPaint(fillColor);
			g2d.fill(cache);
		}
		
		// Line.
		Color lineColor = selected ? poly.getSelectedLineColor() : poly.getLineColor();
		if (lineColor != null) {
			g2d.setPaint(lineColor);
			g2d.draw(cache);
		}
	}
	
	public final EditablePolygon getPolygon(int index) {
		return (EditablePolygon)polygons.get(index);
	}
	
	/**
	 * Updates {@link #insertIndex} as candidate for next vertex in selected
	 * polygon as inserted point under cursor will be projected to polygon's
	 * closest side (its line). If no side is close enough, the cursor position
	 * itself is used and inserted after the selected vertex.
	 * @param imageX x of mouse in image's coordinates
	 * @param imageY y of mouse in image's coordinates
	 * @return whether there is a change in insert point or status.
	 */
	private boolean updateInsertCandidate(float imageX, float imageY) {
		if (selectedPolygon == -1) {
			return false;
		}

		EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);
		List points = poly.getPoints();
		
		int bestIndex = -1;
		int bestX = -1;
		int bestY = -1;
		// Threshold is 20 screen pixels, squared and converted to image units. At zoom 2: 400/4 =
		// 100, i.e. 10 image pixels.
		float bestD2 = 400.0f / (getZoom() * getZoom());
		
		int pc = points.size();
		for (int i = 0; i < pc; i++) {
			Point p0 = (Point)points.get(i);
			// The modulo closes the ring: the last vertex pairs with the first.
			Point p1 = (Point)points.get((i + 1) % pc);
			
			long dx = p1.x - p0.x;
            long dy = p1.y - p0.y;
            if (dx != 0 || dy != 0) {
            	// dt is the cross product (p1-p0)×(mouse-p0), so dt²/len2 is the squared distance
            	// from the mouse to the side's line.
            	float dt = p0.x * p1.y - p0.y * p1.x + (p1.x * imageY - p1.y * imageX) + (imageX * p0.y - imageY * p0.x);
            	long len2 = dx * dx + dy * dy;
            	float d2 = dt * dt / len2;
            	if (d2 < bestD2) {
    	        	double f = (double) ((imageX - p0.x) * dx + (imageY - p0.y) * dy) / len2;
    	        	// f is the projection along the side. Only the open interval counts, so the
    	        	// point never lands on an existing vertex. Index i+1 inserts it between p0 and
    	        	// p1.
    	        	if (!(f <= 0.0) && !(f >= 1.0)) {
    	            	bestIndex = i + 1;
    	            	bestX = (int) Math.round(p0.x + f * dx);
    	            	bestY = (int) Math.round(p0.y + f * dy);
    	            	bestD2 = d2;            		
    	            }
            	}
            } else {
            	// A zero-length side from duplicate consecutive points is measured to the point
            	// itself. Index i inserts the new point before it.
            	float distX = imageX - p0.x;
            	float distY = imageY - p0.y;
            	float d2 = distX * distX + distY * distY;
            	if (d2 < bestD2) {
            		bestIndex = i;
            		bestX = p0.x;
            		bestY = p0.y;
            		bestD2 = d2;
            	}
			}
		}
		
		// With no side in range, the clamped cursor position goes after the selected vertex, or at
		// index 0 when none is selected.
		if (bestIndex == -1) {
			bestIndex = selectedVertex + 1;
			bestX = clampInt(Math.round(imageX), 0, getImageWidth() - 1); 
			bestY = clampInt(Math.round(imageY), 0, getImageHeight() - 1);
		}
		
		// Lets the caller repaint only on a real change.
		boolean changed = insertIndex != bestIndex || insertX != bestX || insertY != bestY; 
		insertIndex = bestIndex;
		insertX = bestX;
		insertY = bestY;

		return changed;
	}
	
	/**
	 * Picks the vertex nearest the cursor within 20 screen pixels, or -1. The listener hears only
	 * about changes.
	 */
	private boolean updateHoveredVertex(float imageX, float imageY) {
		if (selectedPolygon == -1) {
			return false;
		}

		EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);
		List polyPoints = poly.getPoints();

		int bestIndex = -1;
		float bestD2 = 400.0f / (getZoom() * getZoom());

		int pc = polyPoints.size();
		for (int i = 0; i < pc; i++) {
			Point p = (Point)polyPoints.get(i);
			float dx = imageX - p.x;
			float dy = imageY - p.y;
			float d2 = (dx * dx + dy * dy);
			if (d2 < bestD2) {
				bestD2 = d2;
				bestIndex = i;
			}
		}

		boolean selectionChanged = selectedVertex != bestIndex;
		
		if (selectionChanged) {
			selectedVertex = bestIndex;

			if (listener != null) {
				new PolygonEditEvent(poly, selectedPolygon, selectedVertex);
				listener.onSelectionChanged();
			}
		}
		
		return selectionChanged;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (editMode == MODE_DEFAULT) {
				// Whether the panel needs repainting.
				boolean fireEvent = false;

				if (selectedPolygon != -1) {
					// Select the first vertex whose handle lies under the mouse.
					// Panel coordinates are in use.
					int x = e.getX(), y = e.getY();

					EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);
					
					Polygon cache = toPolygon(poly);
					
					int selected = -1;
					// Hit test in panel pixels. The first match wins, so overlapping handles
					// resolve to the lower index.
					for (int i = 0; i < cache.npoints; i++) {
						int px = Math.round(cache.xpoints[i] - getOffsetX());
						int py = Math.round(cache.ypoints[i] - getOffsetY());
						if (x >= px - 3 && x <= px + 3 && y >= py - 3 && y <= py + 3) {
							selected = i;
							break;
						}
					}
					
					if (selected != -1) {
						// Repaints only if a different vertex was picked, but the listener is
						// notified on every hit.
						fireEvent = selected != selectedVertex;
						
						// Start dragging vertex by taking offset from mouse.
						editMode = MODE_DRAG;
						updateCursor();
						selectedVertex = selected;
						// dragVertex subtracts this offset, so the grab point stays fixed relative
						// to the handle.
						dragOffsetX = Math.round(x - (cache.xpoints[selected] - getOffsetX()));
						dragOffsetY = Math.round(y - (cache.ypoints[selected] - getOffsetY()));

						if (listener != null) {
							new PolygonEditEvent(poly, selectedVertex);
							listener.onSelectionChanged();
						}
					}
				}
				
				if (fireEvent) {
					repaint();
				}
				
				return;
			} else if (editMode == MODE_ADD) {
				if (selectedPolygon != -1 && insertIndex != -1) {
					EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);
					// insertIndex may equal the list size, which appends the point.
					poly.getPoints().add(insertIndex, new Point(insertX, insertY));
					invalidatePolygon(selectedPolygon);

					selectedVertex = insertIndex;
					// Clears the candidate so the next hover computes a fresh one that includes
					// the new vertex.
					insertIndex = -1;
					
					if (listener != null) {
						new PolygonEditEvent(poly, selectedPolygon, selectedVertex, insertX, insertY);
						listener.onPointAdded();
					}
					
					repaint();
				}
				
				return;
			} else if (editMode == MODE_DEL) {
				if (selectedPolygon != -1 && selectedVertex != -1) {
					EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);
					int deletedIndex = selectedVertex;
					poly.getPoints().remove(selectedVertex);
					invalidatePolygon(selectedPolygon);

					selectedVertex = -1;
					
					if (listener != null) {
						new PolygonEditEvent(poly, selectedPolygon, deletedIndex);
						listener.onPointRemoved();
					}
					
					repaint();
				}
				
				return;
			}
		} else if (SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e)) {
			// Stored in scrolled coordinates so that mouseDragged only subtracts the current mouse
			// position.
			dragStartX = Math.round(getOffsetX() + e.getX());
			dragStartY = Math.round(getOffsetY() + e.getY());
			
			panning = true;
			updateCursor();
		}
	}
	
	private void updateCursor() {
		// The panning cursor overrides the edit-mode cursor. MODE_DRAG falls through to the
		// default cursor.
		if (panning) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			switch (editMode) {
				case MODE_ADD:
					setCursor(EditorCursors.addCursor);
					break;
				case MODE_DEL:
					setCursor(EditorCursors.deleteCursor);
					break;
				default:
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (editMode == MODE_DRAG) {
				resetMode();
			}
		} else if (SwingUtilities.isRightMouseButton(e) || SwingUtilities.isMiddleMouseButton(e)) {
			panning = false;
			updateCursor();
		}
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {
		if (!isEnabled()) {
			return;
		}

		// Panning and vertex dragging can run together when both buttons are held.
		if (panning) {
			scrollTo(dragStartX - e.getX(), dragStartY - e.getY());
			repaint();
		}

		if (editMode == MODE_DRAG) {
			dragVertex(e);
		}
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent e) {
		if (!isEnabled()) {
			return;
		}
		
		float oldOffsetX = getOffsetX();
		float oldOffsetY = getOffsetY();
		
		float oldZoom = getZoom();
		
		zoomBySteps(-e.getWheelRotation());

		float zoom = getZoom();
		if (oldZoom != zoom) {
			// Keeps the image point under the mouse fixed: new offset = (offset + mouse) * zoom /
			// oldZoom - mouse. Example: offset 0, mouse 100, zoom 1 to 2 gives 100.
			scrollTo(
				(zoom * oldOffsetX + (zoom - oldZoom) * e.getX()) / oldZoom,
				(zoom * oldOffsetY + (zoom - oldZoom) * e.getY()) / oldZoom
			);
	
			if (listener != null) {
				new FloatPoint(oldZoom, zoom);
				listener.onZoomChanged();
			}
		}
		
		// After a zoom, the dragged vertex re-follows the cursor, or hover is recomputed at the
		// new scale.
		if (editMode == MODE_DRAG) {
			dragVertex(e);
		} else {
			updateHover(e);
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		updateHover(e);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		updateHover(e);
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {
		// Leaving the panel cancels the pending insertion.
		insertIndex = -1;
		repaint();
	}

	/**
	 * Changes zoom by the given number of steps, positive to zoom in and negative to zoom out.
	 * Below 1x a step doubles or halves the zoom, above 1x it adds or subtracts one.
	 * The result is clamped by {@link #setZoom(float)}.
	 * @param delta number of steps, e.g. mouse wheel notches: 1 to zoom in, -1 to zoom out.
	 */
	public final void zoomBySteps(int delta) {
		float zoom = getZoom();

		// Screen distances change with zoom, so the insert candidate is dropped until the next
		// hover.
		insertIndex = -1;
		// Example: zoom 2 with delta -2 goes 2 → 1 → 0.5.
		for (int i = 0; i < Math.abs(delta); i++) {
			if (delta > 0) {
				if (zoom < 1.0f) {
					zoom = zoom * 2.0f;
				} else {
					zoom += 1.0f;
				}
			} else if (delta < 0) {
				if (zoom > 1.0f) {
					zoom -= 1.0f;
				} else {
					zoom = zoom / 2.0f;
				}
			}
		}

		setZoom(zoom);
		
		repaint();
	}
	
	private void updateHover(MouseEvent e) {
		if (editMode == MODE_ADD) {
			if (updateInsertCandidate(toImageX(e.getX()), toImageY(e.getY()))) {
				repaint();
			}
		} else if (editMode == MODE_DEL) {
			if (updateHoveredVertex(toImageX(e.getX()), toImageY(e.getY()))) {
				repaint();
			}
		}
	}
	
	private void dragVertex(MouseEvent e) {
		if (selectedPolygon == -1) {
			return;
		}
		
		// Removes the press offset so the handle, not the mouse tip, moves to the image point.
		int x = e.getX() - dragOffsetX;
		int y = e.getY() - dragOffsetY;
		// Clamped so the vertex never leaves the image.
		int imageX = clampInt(Math.round(toImageX(x)), 0, getImageWidth() - 1);
		int imageY = clampInt(Math.round(toImageY(y)), 0, getImageHeight() - 1);

		EditablePolygon poly = (EditablePolygon)polygons.get(selectedPolygon);

		Point vertex = poly.getPoints().get(selectedVertex);
        vertex.setLocation(imageX, imageY);
        
        // Patches only the dragged vertex in the cache instead of rebuilding it. invalidate drops
        // the Polygon's cached bounds.
        Polygon screenPoly = toPolygon(poly);
        screenPoly.xpoints[selectedVertex] = toScreen(vertex.x);
        screenPoly.ypoints[selectedVertex] = toScreen(vertex.y);
        screenPoly.invalidate();
        
		repaint();
		
		if (listener != null) {
			new PolygonEditEvent(poly, selectedPolygon, selectedVertex, imageX, imageY);
		}
	}

	private static int clampInt(int value, int min, int max) {
		return (value < min) ? min : (value > max) ? max : value;
	}

	private static float clampFloat(float value, float min, float max) {
		return (value < min) ? min : (value > max) ? max : value;
	}
}
