/*
 * Single-method callback, onDownloadOver, that receives an int guid.
 */
package com.telmelio.android.personal;

public interface DwonloadGameOverListener
{
    void onDownloadOver(int guid);
}
