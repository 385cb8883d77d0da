package app.polygon;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Shared inscription colours and custom cursors for the polygon editor.
 */
public class EditorCursors {

	/** Color of the inscription, which appears at the bottom left corner of the panel, when zoom is not 1:1. */
	static final Color textColor = new Color(255, 255, 255, 128);
	/** Color of the inscription's shadow. */
	static final Color shadowColor = new Color(0, 0, 0, 128);

	/** Cursor shown in add point mode. */
	static Cursor addCursor;
	/** Cursor shown in remove point mode. */
	static Cursor deleteCursor;

	static  {
			// Images are resolved next to this class. The hot spot is pixel (11, 6) of each image.
			addCursor = createCursor("cursorAdd.gif", "add", 11, 6);
			deleteCursor = createCursor("cursorDel.gif", "delete", 11, 6);
		}

		private static Cursor createCursor(String imageName, String cursorName, int hotSpotX, int hotSpotY) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image cursorImg = tk.getImage(EditorCursors.class.getResource(imageName));
			return tk.createCustomCursor(cursorImg, new Point(hotSpotX, hotSpotY), cursorName);
		}
	}
