/*
 * Drives the com.norratia.android.ui activities through the same Script that runs the game. Each
 * test starts from a fresh Script whose printed output is discarded and which has already called
 * Norratia.initKeyAndSecret. Tests then issue launch, recreate, back and touch-outside commands.
 * They check the fragment in rootViewContainer, its listed titles, window flags, saved state,
 * messages sent to UnityPlayer and what LeakWatcher records. The helpers read the current
 * fragment, its video titles and the messages sent after a given index.
 */
package com.norratia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotor.demonghunter2.Script;
import com.leak.detect.LeakWatcher;
import com.norratia.android.ui.fragment.DefaultFragment;
import com.norratia.android.ui.fragment.MetadataFragment;
import com.norratia.android.ui.fragment.WebFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The video-community screens, started as the game starts them, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class NorratiaTest {
    /**
     * Constraint extra selecting videos whose character field equals the string archer. The
     * metadata and recreation tests both pass it, and with different sort_model values they get
     * the same two titles in opposite orders.
     */
    static final String ARCHERS = "'constraints=[{\"key\":\"character\",\"operator\":\"EQ\",\"type\":\"STRING\",\"value\":\"archer\"}]'";
    Script device;

    @Before
    public void setUp() throws Exception {
        // The trace goes into an unread buffer. Initialising with key-1 here is what later lets
        // the saved bundle carry key-1 as dev_key.
        device = new Script(new PrintStream(new ByteArrayOutputStream(), true));
        device.run("static com.norratia.android.Norratia initKeyAndSecret key-1 secret-1 Game");
    }

    Fragment shown() {
        // The container id is looked up by name in the game's package at run time. The result is
        // whatever fragment currently sits in rootViewContainer, or null if there is none.
        return device.activity.getFragmentManager().findFragmentById(device.activity.getResources().getIdentifier("rootViewContainer", "id", "com.fenrotor.demonghunter2"));
    }

    List<String> videos() {
        ListView list = Script.find(shown().getView(), ListView.class);
        List<String> titles = new ArrayList<String>();
        // Keeps the text before the first " - " of each item's string form, so "Archer build guide
        // - x" gives "Archer build guide"; an item without " - " is kept whole.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(String.valueOf(list.getAdapter().getItem(i)).split(" - ")[0]);
        return titles;
    }

    List<String> gameMessages(int from) {
        List<String> got = new ArrayList<String>();
        // Callers record the list's size before an action so that earlier messages are skipped.
        // Element 1 of each entry is kept as the message name.
        for (String[] m : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) got.add(m[1]);
        return got;
    }

    @Test
    public void defaultModeListsTheLatestVideosFullScreenInTheSdkOrientationWithItsFont() throws Exception {
        // Captured before launch, because the activity is expected to replace the static
        // SANS_SERIF. The later assertNotSame proves the swap, and the views must use the new
        // instance.
        Typeface before = Typeface.SANS_SERIF;
        device.run("launch com.norratia.android.ui.NorratiaActivity mode=0");
        assertSame(DefaultFragment.class, shown().getClass());
        assertEquals(List.of("Funny fails compilation", "Archer build guide", "No-damage run, stage 4", "First boss in 3 minutes", "Stage 7 speedrun"), videos());
        assertEquals(null, device.activity.getActionBar());
        // Checks only the FULLSCREEN bit and ignores any other window flags.
        assertTrue((device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, device.activity.getRequestedOrientation());
        assertNotSame(before, Typeface.SANS_SERIF);
        assertSame(Typeface.SANS_SERIF, ((TextView) Script.find(shown().getView(), TextView.class)).getTypeface());
        assertSame(Typeface.SANS_SERIF, ((TextView) Script.find(shown().getView(), ListView.class).getChildAt(0)).getTypeface());
    }

    @Test
    public void metadataModeShowsMatchingVideosInTheAskedOrderOrTheEmptyMessage() throws Exception {
        // sort_model=1 puts "First boss in 3 minutes" first. sort_model=2 in the recreation test
        // lists the same two videos the other way round.
        device.run("launch com.norratia.android.ui.NorratiaActivity mode=2 title=Archers sort_model=1 " + ARCHERS);
        assertSame(MetadataFragment.class, shown().getClass());
        assertEquals("Archers", ((TextView) Script.find(shown().getView(), TextView.class)).getText().toString());
        assertEquals(List.of("First boss in 3 minutes", "Archer build guide"), videos());
        // A stage GE 9 filter matches nothing. The list is therefore empty, and exactly one
        // visible view must carry the empty message.
        device.run("launch com.norratia.android.ui.NorratiaActivity mode=2 title=None sort_model=0 "
                + "'constraints=[{\"key\":\"stage\",\"operator\":\"GE\",\"type\":\"INTEGER\",\"value\":9}]'");
        assertEquals(List.of(), videos());
        ArrayList<View> found = new ArrayList<View>();
        device.activity.getWindow().getDecorView().findViewsWithText(found, "No videos match.", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() == 1 && found.get(0).isShown());
    }

    @Test
    public void recreationRestoresTheSameScreenAndTellsTheGame() throws Exception {
        device.run("launch com.norratia.android.ui.NorratiaActivity mode=2 title=Archers sort_model=2 " + ARCHERS);
        Bundle saved = new Bundle();
        ((NorratiaActivity) device.activity).onSaveInstanceState(saved);
        assertEquals("key-1", saved.getString("dev_key"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, saved.getInt("orientation"));
        // Messages sent before this index belong to the launch and are skipped by gameMessages.
        int from = UnityPlayer.sentMessages.size();
        device.run("recreate");
        // Recreation must send exactly these two messages, disappear before appear.
        assertEquals(List.of("OnViewDidDisappear", "OnViewDidAppear"), gameMessages(from));
        assertSame(MetadataFragment.class, shown().getClass());
        assertEquals("Archers", ((TextView) Script.find(shown().getView(), TextView.class)).getText().toString());
        assertEquals(List.of("Archer build guide", "First boss in 3 minutes"), videos());
        // The count of watched objects is taken first, so that leaving and destroying the activity
        // must add exactly one entry. That entry must be the application object itself.
        int watched = LeakWatcher.Watcher.watched.size();
        device.run("back");
        device.controller.destroy();
        assertEquals(watched + 1, LeakWatcher.Watcher.watched.size());
        assertSame(device.app, LeakWatcher.Watcher.watched.get(watched).get());
    }

    @Test
    public void intentWithoutExtrasClosesTheScreen() throws Exception {
        // With no mode or other extras, the activity finishes during launch instead of showing a
        // fragment.
        device.run("launch com.norratia.android.ui.NorratiaActivity");
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void webScreenLoadsThePageSizedToTheWindowAndClosesOnBackOrOutsideTouch() throws Exception {
        device.run("launch com.norratia.android.ui.WebActivity url=https://example.com/page");
        // The web fragment sits in the fixed container id 12321 rather than a resource id.
        WebFragment fragment = (WebFragment) device.activity.getFragmentManager().findFragmentById(12321);
        WebView web = (WebView) fragment.getView();
        assertEquals("https://example.com/page", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        View content = device.activity.findViewById(android.R.id.content);
        // A positive size shows layout has run. The WebView's layout params must then equal the
        // content view's measured pixels.
        assertTrue(content.getWidth() > 0 && content.getHeight() > 0);
        assertEquals(content.getWidth(), web.getLayoutParams().width);
        assertEquals(content.getHeight(), web.getLayoutParams().height);
        device.run("back");
        assertFalse(fragment.isAdded());
        assertTrue(device.activity.isFinishing());
        device.run("launch com.norratia.android.ui.WebActivity url=https://example.com/page");
        // After recreation, a touch outside must still finish the activity and leave no fragment
        // added under 12321.
        device.run("recreate");
        device.run("touch-outside");
        assertTrue(device.activity.isFinishing());
        assertFalse(device.activity.getFragmentManager().findFragmentById(12321) != null
                && device.activity.getFragmentManager().findFragmentById(12321).isAdded());
    }
}
