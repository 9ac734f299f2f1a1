/*
 * Draws the bell container's background, taken from the launched activity, into a 40x600 bitmap at
 * tvdpi with native graphics and checks where the shadows end. Rows 200 to 399 in the middle must
 * show one opaque brick colour, and the right-most column in the bands above and below must be
 * darker. The borders between shadow and brick, at rows 199/200 and 399/400, test that the shadow
 * height is rounded to whole pixels.
 */
package com.valvofen.schoolbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BrickWallDrawableTest {

	@Test
	@Config(qualifiers = "tvdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsShadowsRoundedToWholePixelsOverTheBricksAtTheEdges() throws Exception {
		final Drawable wall = MainActivityTest.launch().get().findViewById(R.id.bell_conteiner).getBackground();
		final Bitmap bitmap = Bitmap.createBitmap(40, 600, Bitmap.Config.ARGB_8888);
		wall.setBounds(0, 0, 40, 600);
		wall.draw(new Canvas(bitmap));
		// tvdpi: 150dp * 1.33125 = 199.7px, rounded to 200; the bricks show between the shadows
		final int brick = bitmap.getPixel(20, 300);
		assertEquals(255, Color.alpha(brick));
		assertEquals(brick, bitmap.getPixel(20, 200));
		assertEquals(brick, bitmap.getPixel(20, 399));
		for (int y : new int[] {0, 199, 400, 599}) {
			// Column 39 is the right edge; rows 0 and 199 lie in the top shadow and 400 and 599 in
			// the bottom one, each needing a red channel more than 20 below the brick's.
			assertTrue(Color.red(bitmap.getPixel(39, y)) < Color.red(brick) - 20);
		}
	}
}
