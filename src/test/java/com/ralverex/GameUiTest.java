/*
 * Each test builds a fresh FriendsActivity with Robolectric's setup and drives it as the native
 * game would, through BigFishNativeBridge's static calls. It then checks the top layout's
 * children, the game's text field, the dialogs and the content resolver's inserts; the last test
 * calls ImageHelper directly. TearDown detaches the BigFish observers, because the SDK's
 * notification center outlives a test.
 */
package com.ralverex;

import static com.ralverex.AppTests.Dialog;
import static com.ralverex.AppTests.IdleFor;
import static com.ralverex.AppTests.LatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the native game asks of the UI, and ImageHelper's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUiTest {
	private FriendsActivity _activity;

	@Before
	public void StartGame() {
		_activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
	}

	@After
	public void TearDown() {
		AppTests.EndGameProcess();
	}

	/**
	 * Child 0 of the top layout is taken to be the game's own view, so an overlay is the child at
	 * index 1, and null means no overlay is shown.
	 */
	private View Overlay() {
		final FrameLayout topLayout = _activity.getTopLayout();
		return topLayout.getChildCount() > 1 ? topLayout.getChildAt(1) : null;
	}

	@Test
	public void BusyOverlayShowsAndHidesWithAndWithoutFade() {
		BigFishNativeBridge.ShowLongOperationUI();
		final View overlay = Overlay();
		assertTrue(overlay instanceof ImageView);
		assertTrue(overlay.getAnimation() instanceof AlphaAnimation);

		// A fading hide leaves the same view in place until its delayed removal runs.
		BigFishNativeBridge.HideLongOperationUI();
		assertSame(overlay, Overlay());
		// Moving the main looper's clock on by 1000 ms lets that delayed removal run.
		IdleFor(1000);
		assertNull(Overlay());

		// Without a fade no animation is set, and hiding removes the view at once, with no idling
		// needed.
		BigFishNativeBridge.ShowLongOperationUI(false);
		assertNull(Overlay().getAnimation());
		BigFishNativeBridge.HideLongOperationUI(false);
		assertNull(Overlay());
	}

	@Test
	public void KeyboardPropertiesLimitTheGamesTextField() {
		final EditText editText = _activity.getGLSurfaceView().getCocos2dxEditText();

		// The expected texts show the order of the filters: keeping only letters and digits turns
		// "ab-c d!efgh" into "abcdefgh", which is then cut to "abcde". Cutting first would have
		// left "ab-c " and then "abc". Without the restriction only the five-character limit
		// applies, and the space counts.
		BigFishNativeBridge.SetKeyboardProperties(5, true);
		editText.setText("ab-c d!efgh");
		assertEquals("abcde", editText.getText().toString());

		BigFishNativeBridge.SetKeyboardProperties(5, false);
		editText.setText("ab-c d!efgh");
		assertEquals("ab-c ", editText.getText().toString());
	}

	@Test
	public void WallpaperIsSavedThroughMediaStoreOrAnErrorIsShown() {
		final ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A 16 x 16 bitmap compressed at quality 90 gives real JPEG bytes for the success path.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);

		BigFishNativeBridge.SaveWallpaperJpg(jpg.toByteArray());
		assertEquals(Dialog(_activity, R.string.BFG_SUCCESS, R.string.CE_SET_WALLPAPER_SAVE_SUCCESS), LatestDialog());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(_activity.getContentResolver()).getInsertStatements().get(0).getUri());

		// Bytes that are not a picture must end in the error dialog.
		BigFishNativeBridge.SaveWallpaperJpg("not a picture".getBytes());
		assertEquals(Dialog(_activity, R.string.BFG_ERROR, R.string.CE_SET_WALLPAPER_SAVE_SUCCESS_NOT), LatestDialog());
	}

	/**
	 * Assumes CreateFrames returns BitmapDrawables; any other drawable would fail the cast.
	 */
	private static Bitmap Frame(List<Drawable> frames, int index) {
		return ((BitmapDrawable) frames.get(index)).getBitmap();
	}

	@Test
	public void ImageHelperCutsFramesRowByRowAndPlacesAndFadesViews() {
		// The sprite sheet is 4 x 2 frames of 48 pixels; frame k holds a dot at k eighths of a turn.
		final List<Drawable> frames = ImageHelper.CreateFrames(_activity, R.drawable.long_operation_spinner, new PointInt(48, 48), new PointInt(4, 2));
		assertEquals(8, frames.size());
		assertEquals(48, Frame(frames, 7).getWidth());
		// Frame 1's dot sits up and to the right at (34, 14), while frame 4 has its dot at the
		// bottom and none at the top. So index 4 is the first frame of the second row, with index
		// = row × 4 + column.
		assertTrue(Color.alpha(Frame(frames, 1).getPixel(34, 14)) > 0);
		assertTrue(Color.alpha(Frame(frames, 4).getPixel(24, 38)) > 0);
		assertEquals(0, Color.alpha(Frame(frames, 4).getPixel(24, 10)));

		// 192 x 96 in frames of 50 x 40: 3 x 2, the edges dropped.
		assertEquals(6, ImageHelper.CreateFrames(_activity, R.drawable.long_operation_spinner, new PointInt(50, 40), null).size());

		RuntimeEnvironment.setQualifiers("xhdpi");
		final Bitmap sheet = ImageHelper.GetBitmapFromResources(_activity, R.drawable.long_operation_spinner);
		// Even with xhdpi qualifiers the sheet is 192 x 96 pixels, which is 4 × 48 by 2 × 48, the
		// grid the frames above were cut from.
		assertEquals(192, sheet.getWidth());
		assertEquals(96, sheet.getHeight());

		final ImageView imageView = new ImageView(_activity);
		ImageHelper.UpdateImageViewLayout(imageView, new PointInt(10, 20), new PointInt(30, 40));
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		// The position becomes the left and top margins, and the size becomes the width and
		// height.
		assertEquals(List.of(10, 20, 30, 40), List.of(params.leftMargin, params.topMargin, params.width, params.height));

		ImageHelper.StartViewAlphaAnimation(imageView, 300, 0.0f, 1.0f);
		assertTrue(imageView.getAnimation() instanceof AlphaAnimation);
		assertEquals(300, imageView.getAnimation().getDuration());
	}
}
