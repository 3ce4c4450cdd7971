/*
 * Two callbacks, each handed the one PhotoInfo whose selection changed.
 */
package top.talvenia.guide.photo.model;

/**
 * 选中/取消选中图片
 */
public interface OnActionListener {
    void onAdd(PhotoInfo photoInfo);

    void onRemove(PhotoInfo photoInfo);
}
