/*
 * Looks up resource ids by name and type at run time through getIdentifier, in the package from
 * context.getPackageName(). For example, getLayoutId(ctx, "af_dialog_loading") asks for a "layout"
 * named af_dialog_loading. A name that is not found gives 0.
 */
package com.zenvono.pay.utils;

import android.content.Context;

/**
 * 按名字取应用包中的资源id
 */
public class ResUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return get(context, name, "array");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }
}
