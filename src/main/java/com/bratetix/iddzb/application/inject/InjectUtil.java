package com.bratetix.iddzb.application.inject;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the {@link Inject} fields of an owner with the views of its current layout. Fields are
 * collected from the owner's class and its superclasses up to the framework classes (android.*,
 * java.*), so fields of an app base class are filled too. Each field is set to what findViewById
 * returns, null included: after a layout is replaced, a field whose id the new layout lacks is
 * cleared rather than left pointing at a view of the old layout. A view whose type does not fit
 * the field is an error in the layout and throws IllegalStateException naming the field.
 */
public final class InjectUtil {

    private InjectUtil() {
    }

    private interface Finder {
        View find(int id);
    }

    /**
     * Looks the ids up in the activity's content (Activity.findViewById), so it must run after
     * setContentView. With clickable, every injected view that was found also gets the activity as
     * its click listener, when the activity is a View.OnClickListener.
     */
    public static void injectActivityFields(final Activity activity, boolean clickable) {
        if (activity == null) {
            return;
        }
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        }, clickable);
    }

    /**
     * Looks the ids up in the dialog's content (Dialog.findViewById), so it must run after the
     * dialog's setContentView.
     */
    public static void injectDialogFields(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        inject(dialog, new Finder() {
            @Override
            public View find(int id) {
                return dialog.findViewById(id);
            }
        }, false);
    }

    /**
     * Looks the ids up under the fragment's content view (the view its onCreateView returns). A
     * null content view leaves the fields as they are.
     */
    public static void injectFragmentFields(Fragment fragment, View contentView) {
        injectViewFields(fragment, contentView);
    }

    /**
     * Looks the ids up under the pop-up window's content view. A null content view leaves the
     * fields as they are.
     */
    public static void injectPopWindowFields(PopupWindow popupWindow, View contentView) {
        injectViewFields(popupWindow, contentView);
    }

    private static void injectViewFields(Object target, final View root) {
        if (target == null || root == null) {
            return;
        }
        inject(target, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        }, false);
    }

    private static void inject(Object target, Finder finder, boolean clickable) {
        Class<?> cls = target.getClass();
        while (cls != null && !isFrameworkClass(cls)) {
            for (Field field : cls.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = finder.find(inject.value());
                if (view != null && !field.getType().isInstance(view)) {
                    throw new IllegalStateException("@Inject " + cls.getName() + "." + field.getName()
                            + ": view 0x" + Integer.toHexString(inject.value()) + " is a "
                            + view.getClass().getName() + ", not a " + field.getType().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("@Inject " + cls.getName() + "." + field.getName()
                            + " can't be set", e);
                }
                if (clickable && view != null && target instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
            cls = cls.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
