/*
 * Looks up child views of a container by id and remembers each result on the container's tag, so
 * later lookups for the same id skip findViewById.
 */
package cn.ms.common.adapter.vo;

import android.util.SparseArray;
import android.view.View;

public class BaseViewVo {

    // Caches looked-up child views in a SparseArray stored as the view's tag
    public static <T extends View> T get(View view,int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if(viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        // A null result is not treated as cached, so an id absent from the layout is searched
        // again on every call.
        if(childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
