/*
 * Base fragment holding fields that game-list subclasses share: a selected index starting at 0, a
 * load view, a type string, the game list and its ListView. Its callBack does nothing.
 */
package com.telmelio.android.personal;

import android.widget.ListView;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.model.Game;
import com.telmelio.android.common.widget.LoadView;

import java.util.List;

public class BaseGameListFragment extends BaseFragment implements FragmentInterface
{
    protected int curItem = 0;
    
    protected LoadView loadView;
    
    protected String type;
    protected List<Game> gameList;
    protected ListView myListView;
    @Override
    public void callBack(Object args)
    {
    }
    

}
