/*
 * Defines what a SimpleListActivity needs to show one kind of list: subclasses give the row
 * layout, matching data keys and view ids, a parser from a response string to row maps, a
 * per-object map builder, a view binder and activity result handling. Title, route, parameter and
 * URL are fixed at construction, with the three-argument form taking its URL from
 * ConstantPool.getUrlCgi().
 */
package com.pellator.traverclient.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.pellator.traverclient.SimpleListActivity;
import com.pellator.traverclient.util.ConstantPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SimpleListHelper implements Serializable, View.OnClickListener, AdapterView.OnItemClickListener
{

    protected SimpleListActivity  mContext;
    protected String              TAG;
    
    public String                 mTitle;
    public String                 mRoute;
    public String                 mParam;
    public String                 mUrl;
    
    
    public abstract int getItemLayout();
    
    public abstract int[] getToViewIds();
    
    public abstract String[] getFromDataKeys();
    
    public abstract HashMap<String, Object> getDataMap(Object obj);
    
    public abstract ArrayList<HashMap<String, Object>> parseData(String data);
    
    public abstract SimpleAdapter.ViewBinder getViewBinder();
    
    
    public SimpleListHelper(String title, String route, String param)
    {
        this(title, route, param, ConstantPool.getUrlCgi());
    }
    
    public SimpleListHelper(String title, String route, String param, String url)
    {
        mTitle = title;
        mRoute = route;
        mParam = param;
        mUrl = url;
        // TAG takes the runtime class name, so each subclass logs under its own name.
        TAG = getClass().getName();
    }
    
    public void setContext(SimpleListActivity context)
    {
        // mContext stays null until this is called, so subclass code that uses it needs setContext
        // first.
        mContext = context;
    }
    
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
