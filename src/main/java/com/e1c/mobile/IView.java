package com.e1c.mobile;

/**
 * A view of the native platform, as its animations change it.
 */
public interface IView {

    void setBounds(float left, float top, float right, float bottom);

    void setBorderColor(int argb);

    void setBackgroundColor(int argb);
}
