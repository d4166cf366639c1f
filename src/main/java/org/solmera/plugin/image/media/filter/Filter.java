package org.solmera.plugin.image.media.filter;

import android.content.Context;

import java.util.Set;

import org.solmera.plugin.image.media.MimeType;
import org.solmera.plugin.image.media.internal.entity.IncapableCause;
import org.solmera.plugin.image.media.internal.entity.Item;

/**
 * Filter provides a good way to apart actions from logic. Focus on {@link #filter(Context, Item)} for more detail.
 * <p>
 */
public abstract class Filter {
    public static final int K = 1024;
    public static final int MAX = Integer.MAX_VALUE;
    public static final int MIN = 0;

    /**
     * The actual filter operation, receiving {@link Context} and {@link Item} for more info to filter.
     * Return {@link IncapableCause} to explain the reason for the filter action.
     * Return null represents there is no problem with this item.
     *
     * @param context for getting resources when making {@link IncapableCause}.
     * @param item    info about the media.
     * @return {@link IncapableCause}.
     */
    public abstract IncapableCause filter(Context context, Item item);

    /**
     * Constraint types of a filter. If none of the item's MimeType matches the constraint types,
     * filter will take no effect.
     *
     * @return of MimeType
     */
    protected abstract Set<MimeType> constraintTypes();

    /**
     * If item matches constraint set, use this filter.
     *
     * @param context for resolving {@link android.net.Uri}
     * @param item    item info
     * @return whether need to filter
     */
    protected boolean needFiltering(Context context, Item item) {
        // 是否需要过滤，本质是判断 url 是否属于约束的 MimeType
        for (MimeType type : constraintTypes()) {
            // The first matching type is enough to apply the filter, so the remaining constraint
            // types are not checked.
            if (type.checkType(context.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        // Reached when no type matches, including when constraintTypes() is empty, so such a
        // filter never applies to any item.
        return false;
    }
}
