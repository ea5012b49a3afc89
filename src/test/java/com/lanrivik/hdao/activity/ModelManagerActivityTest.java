/*
 * Robolectric tests for ModelManagerActivity's mode switches. setUp seeds fixed Hawk values and
 * clears the "settings" preferences. open() builds the activity and waits for the stored states,
 * and isOn reads each switch's private isOn field by reflection. One test checks the loaded states
 * and that clicks write inverted values back to Hawk. A second subscribes to RxBus before clicking
 * the night switch so it catches the theme event. The third checks that the detail-background
 * switch depends on a stored BG_POST_DETAIL_PATH_KEY.
 */
package com.lanrivik.hdao.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lanrivik.hdao.R;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.ViewIds.Id;
import com.lanrivik.hdao.model.BgWelcome;
import com.lanrivik.library.rxbus.ParamsBean;
import com.lanrivik.library.rxbus.RxBus;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;

/** The five mode switches load their stored states and save changes. */
@RunWith(RobolectricTestRunner.class)
public class ModelManagerActivityTest {

    @Before
    public void setUp() {
        // Known starting values, so the first assertions in switchesLoadAndSave are predictable;
        // the graphical switch's true is what open() waits for.
        Hawk.put("ANIMATION_PICTURE_MODEL_OPEN", true);
        Hawk.put("NO_PICTURE_MODEL_OPEN", false);
        Hawk.put("FLUENCY_MODEL_OPEN", true);
        Hawk.put("DETAIL_BACKGROUND_SETTING", false);
        // With no stored background path, the detail-background switch starts out refusing in
        // detailBackgroundRefusedWithoutStoredBackground.
        Hawk.delete("BG_POST_DETAIL_PATH_KEY");
        // commit() writes synchronously, so the cleared preferences are in place before any test
        // builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void switchesLoadAndSave() throws Exception {
        ModelManagerActivity screen = open();
        // Graphical is not asserted here because open() already waited until it read on.
        assertFalse(isOn(screen, Id.sw_graph_free_model));
        assertFalse(isOn(screen, Id.sw_night_model));
        assertTrue(isOn(screen, Id.sw_fluency_model));
        assertFalse(isOn(screen, Id.sw_detail_background_model));

        // Each click flips a switch and its stored value: graphical and fluency go from true to
        // false, and graph-free goes from false to true.
        screen.findViewById(Id.sw_graphical_model).performClick();
        screen.findViewById(Id.sw_graph_free_model).performClick();
        screen.findViewById(Id.sw_fluency_model).performClick();
        assertEquals(false, Hawk.get("ANIMATION_PICTURE_MODEL_OPEN"));
        assertEquals(true, Hawk.get("NO_PICTURE_MODEL_OPEN"));
        assertEquals(false, Hawk.get("FLUENCY_MODEL_OPEN"));
    }

    @Test
    public void nightSwitchChangesThemeAndTellsOtherScreens() throws Exception {
        List<String> events = new ArrayList<>();
        // Subscribing before the screen opens means the ParamsBean posted by the night click lands
        // in events before the assertion; unsubscribing right after keeps this subscriber out of
        // later tests.
        Subscription subscription = RxBus.getDefault().toObservable(ParamsBean.class).subscribe(p -> events.add(p.getDealType()));
        ModelManagerActivity screen = open();
        screen.findViewById(Id.sw_night_model).performClick();
        subscription.unsubscribe();

        assertTrue(events.contains("CHANGE_THEME_CODE"));
        assertEquals(screen.getColor(R.color.tool_bar_color_night), ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());
        // A freshly built screen reads the night switch as on, so the click was persisted, not
        // just shown.
        assertTrue(isOn(open(), Id.sw_night_model));
    }

    @Test
    public void detailBackgroundRefusedWithoutStoredBackground() throws Exception {
        ModelManagerActivity screen = open();
        screen.findViewById(Id.sw_detail_background_model).performClick();
        // With no stored background the click is refused: a toast is shown, the switch stays off
        // and the flag stays false.
        assertEquals("请先去设置背景", Dialogs.toast());
        assertFalse(isOn(screen, Id.sw_detail_background_model));
        assertEquals(false, Hawk.get("DETAIL_BACKGROUND_SETTING"));

        // Once a BgWelcome is stored under the path key, the same click is accepted and the flag
        // is saved as true.
        Hawk.put("BG_POST_DETAIL_PATH_KEY", new BgWelcome(0, "/sdcard/bg.png"));
        screen.findViewById(Id.sw_detail_background_model).performClick();
        assertEquals(true, Hawk.get("DETAIL_BACKGROUND_SETTING"));
    }

    /** Opens the screen; waits until the stored states are shown (the graphical one is stored on). */
    private static ModelManagerActivity open() {
        ModelManagerActivity screen = Robolectric.buildActivity(ModelManagerActivity.class).setup().get();
        TestSupport.await("the stored states", () -> isOn(screen, Id.sw_graphical_model));
        return screen;
    }

    private static boolean isOn(ModelManagerActivity screen, int id) throws Exception {
        View view = screen.findViewById(id);
        // getDeclaredField looks only at the view's own class, so this throws NoSuchFieldException
        // if isOn is declared on a superclass.
        Field on = view.getClass().getDeclaredField("isOn");
        on.setAccessible(true);
        return on.getBoolean(view);
    }
}
