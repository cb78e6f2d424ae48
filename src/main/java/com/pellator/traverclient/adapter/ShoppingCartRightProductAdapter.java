/*
 * Binds a list of MerchantProductInfo to rows of the shopping cart product layout, caching each
 * row's views in a ViewHolder stored as the view's tag. Each bind sets the category name and
 * product name, and shows the category name only on items whose getIsFisrt() returns 1.
 * MenuTagSection is a small value type whose equality covers both its tag and its section number.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.data.MerchantProductInfo;

import java.util.List;

public class ShoppingCartRightProductAdapter extends BaseAdapter
{

    private static final String tag = "ShoppingCartRightProductAdapter";
    /**
     * Stored by reference; getCount and getView read it directly, so it must be non-null before
     * the adapter is used.
     */
    private List<MerchantProductInfo> list = null;
    private Context mContext;
    public ShoppingCartRightProductAdapter(Context mContext, List<MerchantProductInfo> list)
    {
    	Log.e(tag,"ShoppingCartRightProductAdapter");
        this.mContext = mContext;
        this.list = list;
    }
    
    @Override
    public int getCount()
    {
    	Log.e(tag,"getCount()>>>>>"+list.size());
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // There is no bounds check here: positions outside the list throw from List.get.
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	Log.e(tag,"getView");
        MerchantProductInfo mContent = list.get(position);
        ViewHolder viewHolder = null;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                          R.layout.view_shopping_cart_product_item, null);
            viewHolder.shopping_cart_sort_name = (TextView) convertView.findViewById(R.id.shopping_cart_sort_name);
            viewHolder.product_txt_record_name = (TextView) convertView.findViewById(R.id.product_txt_record_name);
            viewHolder.product_txt_record_content = (TextView) convertView.findViewById(R.id.product_txt_record_content);
            viewHolder.product_txt_record_money = (TextView) convertView.findViewById(R.id.product_txt_record_money);
            viewHolder.product_txt_record_priceunit = (TextView) convertView.findViewById(R.id.product_txt_record_priceunit);
            viewHolder.txt_origin_final_price =  (TextView) convertView.findViewById(R.id.txt_origin_final_price);
            
            viewHolder.product_icon_record =  (ImageView) convertView.findViewById(R.id.product_icon_record);
          
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.shopping_cart_sort_name.setText(mContent.getTypeName());
        viewHolder.product_txt_record_name.setText(mContent.getProductName());
        // The category name is always set but hidden with GONE unless the item is flagged first,
        // so it takes no space on other rows.
        if (mContent.getIsFisrt() == 1) {
        	viewHolder.shopping_cart_sort_name.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.shopping_cart_sort_name.setVisibility(View.GONE);
        }
        
        return convertView;
    }
       
    static final class MenuTagSection
    {
        String menuTag;
        int menuSection;
        
        public String getMenuTag()
        {
            return menuTag;
        }
        
        public int getMenuSection()
        {
            return menuSection;
        }
        
        public MenuTagSection(String menuTag, int menuSection)
        {
            this.menuTag = menuTag;
            this.menuSection = menuSection;
        }
        
        @Override
        public boolean equals(Object o)
        {
            MenuTagSection mts = (MenuTagSection) o;
            
            // Two sections are equal only when the tag text and the section number both match.
            return menuTag.equals(mts.menuTag) && menuSection == mts.menuSection;
        }
        
        @Override
        public int hashCode()
        {
            // Hashes the section number and tag joined as one string, e.g. 3 and "A" give "3A";
            // equal objects always join to the same string, while (1, "2A") and (12, "A") share
            // "12A" but are told apart by equals.
            String in = menuSection + menuTag;
            return in.hashCode();
        }
    }
    
    
    /**
     * Holds a row's views so getView can rebind a recycled row without findViewById.
     */
    static final class ViewHolder
    {
        TextView shopping_cart_sort_name;//分类名字
        TextView product_txt_record_name;//菜名
        TextView product_txt_record_content;//促销内容
        TextView product_txt_record_money;//价格
        TextView product_txt_record_priceunit;//价格单位
        TextView product_txt_record_original_price;//原价
        TextView txt_origin_final_price;//原折现价
        ImageView product_icon_record;
    }
}
