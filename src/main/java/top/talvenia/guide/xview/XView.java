package top.talvenia.guide.xview;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class XView {

    /**
     * Sets every @Find field declared by clazz (not its superclasses) on target to
     * root.findViewById(id). A missing view leaves the field null.
     */
    public static void injectView(View root, Object target, Class clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            Find find = field.getAnnotation(Find.class);
            if (find == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, root.findViewById(find.value()));
            } catch (IllegalAccessException e) {
                Log.e("xiaxia", "injectView " + field.getName() + ": " + e.getMessage());
            }
        }
    }
}
