/*
 * Finds every generated view binding class by listing the compiled classes beside R, inflates each
 * through its static inflate method in an activity with the app theme, and fails once with the
 * list of every binding that threw. The test also fails when no binding was found, so an empty or
 * moved directory cannot pass.
 */
package com.bririzo.merp.databinding;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.bririzo.merp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates the layout of every binding class in the build through its own inflate method, in an
 * activity with the app theme, so a layout whose views, classes or ids do not match what bind
 * looks up fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, so views inflated later resolve the
        // theme's attributes.
        controller.get().setTheme(R.style.BririzoMaterialTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup parent = new FrameLayout(activity);

        String pkg = BindingLayoutsTest.class.getPackage().getName();
        // The databinding directory is looked up on disk next to the compiled R class, which needs
        // the test classes to lie in a directory rather than in a jar.
        File dir = new File(new File(R.class.getResource("R.class").toURI()).getParentFile(), "databinding");
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class")) {
                continue;
            }
            // Cuts the six characters of ".class", so "MainBinding.class" gives "MainBinding" in
            // this package.
            Class<?> type = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
            if (!ViewBinding.class.isAssignableFrom(type)) {
                continue;
            }
            // The parent only supplies layout params; false keeps each inflated view detached, so
            // one FrameLayout serves every binding.
            Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            try {
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                assertTrue(type.getSimpleName(), binding.getRoot() != null);
                count++;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Walks to the innermost cause, so the message names the inflation or bind error
                // instead of its wrappers.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Failures are collected instead of thrown, so one run lists every broken layout.
                failures.add(type.getSimpleName() + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertTrue("bindings found: " + count, count > 0);
    }
}
