/*
 * Callback that receives a value's old and new state when it changes.
 */
package com.braderix.smsexport.v2.bundle.util;

public interface OnValueChangedListener<T>
{
    void onChanged(T oldValue, T newValue);
}
