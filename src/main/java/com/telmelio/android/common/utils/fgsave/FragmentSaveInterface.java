/*
 * Lets an implementing class hand over and return its saved page state.
 */
package com.telmelio.android.common.utils.fgsave;

public interface FragmentSaveInterface
{
    public void setFragmentSaveStatusItem(FragmentSaveStatusItem fsItem);
    
    public FragmentSaveStatusItem getFragmentSaveStatusItem();
}
