/*
 * Provides the adapters and view holders behind a merchant's product screen with a shopping cart:
 * a left list of product categories, a right list of products and a small cart list.
 * ShoppingCartLeftAdapter paints ProductType rows, keeps one selected through setBackground and
 * reports taps to an OnItemClickListener through SortViewHolder. ProductAdapter shows
 * MerchantProductInfo rows in three view types (product, placeholder, and a single no-data row),
 * and its ProductViewHolder turns plus, minus and row taps into ProductShoppingCartListener calls.
 * CartAdapter does the same for CartInfo rows. The activity fields startLocation, iscart and
 * m_products are shared with these inner classes. Listeners must be set on the RecyclerView
 * adapters before their holders are created, because each holder copies the listener when it is
 * built.
 */
package com.pellator.traverclient;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.callback.OnItemClickListener;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import java.util.ArrayList;
import java.util.List;

public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    /**
     * Window coordinates (x, y) of the last big-list plus button tapped; a new two-element array
     * is filled on every add click, just before addcount is called.
     */
    int[] startLocation;
    /**
     * The section lookups in both RecyclerView adapters scan this list, not the adapter's own
     * list, so it must be set and kept in the same order as the product rows.
     */
    private ArrayList<MerchantProductInfo> m_products = null;        //商家下的产品实体集合
    /**
     * Set to true by the small cart's plus button just before it calls addcount.
     */
    private boolean iscart = false;
    /**
     * Click callbacks shared by the small cart rows and the big product rows; each receives the
     * tapped view and the row position in the adapter that raised it.
     */
    public interface ProductShoppingCartListener{
        void addcount(View view, int position);
        void reducecount(View view, int position);
        void goToOrderActivity(View view, int position);
    }
    /**
     * 小购物车
     */
    class CartAdapter extends BaseAdapter
    {
        /**
         * Used only to get a LayoutInflater when a new row view has to be built.
         */
        private Context mContext;
        /**
         * Read at click time rather than bind time, so setProductShoppingCartListener can be
         * called at any point; while it is null, the plus and minus taps do nothing.
         */
        private ProductShoppingCartListener mProductlistener;
        /**
         * Backing list held by reference; the minus handler can remove entries from it directly.
         */
        private List<CartInfo> list = null;
        public CartAdapter(Context mContext, List<CartInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }


        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list passes one back, taking its ViewHolder from the tag.
         * Otherwise it inflates cart_item, looks up the child views once and stores them in the
         * tag. It then rebinds every field and re-attaches both click handlers, so a recycled row
         * never keeps the handlers or position of its earlier item.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CartInfo mCart = list.get(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_item, null);
                TextView tvname = (TextView) convertView.findViewById(R.id.product_name_view);
                TextView countView = (TextView) convertView.findViewById(R.id.add_count_view);
                TextView totalPrice = (TextView) convertView.findViewById(R.id.product_totle_price_view);
                final ImageView removeProductImage = (ImageView) convertView.findViewById(R.id.delete_product_view);
                final ImageView addProductImage = (ImageView) convertView.findViewById(R.id.add_product_view);
                final RelativeLayout shopping_cart_layout = (RelativeLayout) convertView.findViewById(R.id.shopping_cart_layout);
                viewHolder = new ViewHolder(tvname, countView, totalPrice, removeProductImage, addProductImage, shopping_cart_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //判断产品的名称长度显示位数
            if(mCart.getProductName().length() > 18)
            {
                viewHolder.tvname.setText(mCart.getProductName().substring(0, 15) +"...");
            }
            else
            {
                viewHolder.tvname.setText(mCart.getProductName());
            }
            viewHolder.totalPrice.setText("￥"+mCart.getPrice());
            viewHolder.countView.setText(String.valueOf(mCart.getNum()));
            // Parses the count just written to the view; a count of zero or less hides the whole
            // row layout (GONE) while the row itself stays in the adapter.
            if(Integer.parseInt(viewHolder.countView.getText().toString()) < 1)
            {
                viewHolder.shopping_cart_layout.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.shopping_cart_layout.setVisibility(View.VISIBLE);
            }
            final ViewHolder holder = viewHolder;
            //移除
            viewHolder.removeProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // With no listener set, the tap is ignored and the list is left untouched.
                    if (mProductlistener != null) {
                        // Checks the count shown on screen at tap time. When it is below 1, the
                        // entry at the position captured during binding is removed from the
                        // backing list before the listener hears about it.
                        if(Integer.parseInt(holder.countView.getText().toString()) < 1)
                        {
                            list.remove(position);
                        }
                        mProductlistener.reducecount(holder.removeProductImage, position);
                    }
                }
            });
            //添加
            viewHolder.addProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProductlistener != null) {
                        // Sets the activity flag before the callback so that the listener can
                        // already see it when it runs.
                        iscart = true;
                        Log.e("MerchantDetailShoppingCartActivity","onClick:小购物车 position="+position);
                        mProductlistener.addcount(holder.addProductImage, position);
                    }
                }
            });
            return convertView;
        }

        public void setProductShoppingCartListener(ProductShoppingCartListener listener) {
            this.mProductlistener = listener;
        }
        /**
         * Holds the looked-up child views of one cart row so that getView can skip findViewById on
         * reuse.
         */
        private class ViewHolder {
            TextView tvname;
            private final TextView countView;
            private final TextView totalPrice;
            private final ImageView removeProductImage;
            private final ImageView addProductImage;
            private final RelativeLayout shopping_cart_layout;



            private ViewHolder(TextView tvname, TextView countView, TextView totalPrice, ImageView removeProductImage, ImageView addProductImage, RelativeLayout shopping_cart_layout){
                this.tvname=tvname;
                this.countView=countView;
                this.removeProductImage=removeProductImage;
                this.totalPrice=totalPrice;
                this.addProductImage=addProductImage;
                this.shopping_cart_layout = shopping_cart_layout;

            }
        }
    }
    /**
     * A RecyclerView row for one product. Its constructor looks up all child views, wires the
     * plus, minus and whole-row views to its own onClick, and keeps the listener it was given for
     * its whole life.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView shopping_cart_sort_name;
        TextView product_txt_record_name;
        TextView product_txt_record_content;
        TextView product_txt_record_money;
        TextView product_txt_record_priceunit;
        TextView txt_origin_final_price;
        TextView product_txt_record_original_price;
        ImageView product_icon_record;
        RelativeLayout delete_product_view;
        RelativeLayout add_product_view;
        TextView add_count_view;
        LinearLayout shopping_cart_add_or_delete_layout;
        LinearLayout shopping_cart_layout;
        /**
         * Copied from ProductAdapter when onCreateViewHolder runs; a later call to
         * setProductShoppingCartListener does not reach holders that already exist.
         */
        private ProductShoppingCartListener mProductlistener;
        public ProductViewHolder(View itemView, ProductShoppingCartListener productShoppingCartListener) {
            super(itemView);
            this.mProductlistener = productShoppingCartListener;
            shopping_cart_sort_name = (TextView) itemView.findViewById(R.id.shopping_cart_sort_name);
            product_txt_record_name = (TextView) itemView.findViewById(R.id.product_txt_record_name);
            product_txt_record_content = (TextView) itemView.findViewById(R.id.product_txt_record_content);
            product_txt_record_money = (TextView) itemView.findViewById(R.id.product_txt_record_money);
            product_txt_record_priceunit = (TextView) itemView.findViewById(R.id.product_txt_record_priceunit);
            txt_origin_final_price = (TextView) itemView.findViewById(R.id.txt_origin_final_price);
            product_txt_record_original_price = (TextView) itemView.findViewById(R.id.product_txt_record_original_price);
            product_icon_record = (ImageView) itemView.findViewById(R.id.product_icon_record);
            delete_product_view = (RelativeLayout) itemView.findViewById(R.id.delete_product_view);
            add_product_view = (RelativeLayout) itemView.findViewById(R.id.add_product_view);
            add_count_view = (TextView) itemView.findViewById(R.id.add_count_view);
            shopping_cart_add_or_delete_layout = (LinearLayout)itemView.findViewById(R.id.shopping_cart_add_or_delete_layout);
            shopping_cart_layout = (LinearLayout)itemView.findViewById(R.id.shopping_cart_layout);


            add_product_view.setOnClickListener(this);
            delete_product_view.setOnClickListener(this);
            shopping_cart_layout.setOnClickListener(this);
        }

        /**
         * Sends each tap to the listener method that matches the clicked view's id, using
         * getPosition() as the row index. Taps are dropped silently when the holder was created
         * without a listener.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_product_view:
                    if (mProductlistener != null) {
                        // Records where the plus button sits in the window before addcount runs,
                        // so the shared startLocation is current during that callback.
                        startLocation = new int[2];
                        v.getLocationInWindow(startLocation);
                        Log.e(BaseActivity.TAG,"onClick:大购物车\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 position="+getPosition());
                        mProductlistener.addcount(v,getPosition());
                    }
                    break;
                case R.id.shopping_cart_layout:
                    if (mProductlistener != null) {
                        mProductlistener.goToOrderActivity(v,getPosition());
                    }
                    break;

                case R.id.delete_product_view:
                    Log.e("MerchantDetailShoppingCartActivity","delete_product_view");
                    if(mProductlistener != null)
                    {
                        mProductlistener.reducecount(v,getPosition());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * ProductNoDataViewHolder 没有数据是显示布局
     */
    class ProductNoDataViewHolder extends RecyclerView.ViewHolder{
        /**
         * Only looked up here; nothing in this adapter binds text or images into the no-data row.
         */
        private TextView shopping_cart_no_data;
        private ImageView shopping_cart_load_failed_icon;
        public ProductNoDataViewHolder(View itemView) {
            super(itemView);
            shopping_cart_no_data = (TextView) itemView.findViewById(R.id.shopping_cart_no_data);
            shopping_cart_load_failed_icon = (ImageView)itemView.findViewById(R.id.shopping_cart_load_failed_icon);
        }
    }

    /**
     * Holder for rows whose product reports isPlaceHolder(); onBindViewHolder binds nothing into
     * it, so it shows the placeholder layout as inflated.
     */
    class ProductPlaceHolder extends RecyclerView.ViewHolder {
        private TextView product_txt_record_money, txt_origin_final_price;
        private ImageView product_icon_record;
        public ProductPlaceHolder(View itemView) {
            super(itemView);
            this.product_txt_record_money = (TextView) itemView.findViewById(R.id.product_txt_record_money);
            this.txt_origin_final_price = (TextView) itemView.findViewById(R.id.txt_origin_final_price);
            this.product_icon_record = (ImageView) itemView.findViewById(R.id.product_icon_record);
        }
    }
    /**
     * Right-hand product list. getItemCount and getItemViewType together make an empty list show
     * exactly one no-data row, and rows flagged as placeholders use their own layout. Only real
     * product rows are bound with data.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Values returned by getItemViewType and switched on in getViewHolderByViewType; they must
         * stay distinct.
         */
        private static final int TYPE_PRODUCT_INFO = 0;//产品信息
        private static final int TYPE_NO_DATA = 1;//没有数据
        private static final int TYPE_PRODUCT_PLACEHOLDER = 2;
        private List<MerchantProductInfo> list;
        private LayoutInflater inflater;
        /**
         * Written with the current list size each time getItemCount runs.
         */
        private int size;
        /**
         * Passed into each ProductViewHolder at creation, so it must be set before the
         * RecyclerView lays out its first rows.
         */
        private ProductShoppingCartListener mProductlistener;
        ProductAdapter(List<MerchantProductInfo> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            holder = getViewHolderByViewType(parent, viewType);
            return holder;
        }

        /**
         * Inflates the layout matching the view type with attachToRoot false, as RecyclerView
         * requires. Any other type value leaves the holder null.
         */
        private RecyclerView.ViewHolder getViewHolderByViewType(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View viewProduct = null;
            View viewNodata = null;
            View view = null;
            switch (viewType) {
                case TYPE_PRODUCT_INFO:
                    viewProduct = inflater.inflate(R.layout.view_shopping_cart_product_item, parent, false);
                    holder = new ProductViewHolder(viewProduct,mProductlistener);
                    break;
                case TYPE_NO_DATA:
                    viewNodata = inflater.inflate(R.layout.view_shopping_cart_no_data_item, parent, false);
                    holder = new ProductNoDataViewHolder(viewNodata);
                    break;
                case TYPE_PRODUCT_PLACEHOLDER:
                    view = inflater.inflate(R.layout.layout_shopping_cart_placeholder, parent, false);
                    holder = new ProductPlaceHolder(view);
                    break;
                default:
                    break;
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position){
            // Only product holders are bound. No-data and placeholder holders are left as
            // inflated.
            if (viewHolder instanceof MerchantDetailShoppingCartActivity.ProductViewHolder) {
                MerchantProductInfo mContent = list.get(position);
                // Products with status 9 get a half-transparent icon and a grey with alpha 0x60
                // for the category and price text. Every other status resets these, because the
                // views are recycled.
                if(mContent.getStatus()==9){
                    ((ProductViewHolder) viewHolder).product_icon_record.setAlpha(0.5f);
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setTextColor(Color.parseColor("#60333333"));
                    ((ProductViewHolder) viewHolder).product_txt_record_money.setTextColor(Color.parseColor("#60333333"));
                }else{
                    ((ProductViewHolder) viewHolder).product_icon_record.setAlpha(1f);
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setTextColor(Color.parseColor("#333333"));
                    ((ProductViewHolder) viewHolder).product_txt_record_money.setTextColor(Color.parseColor("#333333"));
                }
                ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setText(mContent.getTypeName());
                ((ProductViewHolder) viewHolder).product_txt_record_name.setText(mContent.getProductName());
                ((ProductViewHolder) viewHolder).add_count_view.setText(""+mContent.getShoppingCartNum());
                ((ProductViewHolder) viewHolder).product_txt_record_priceunit.setText(""+mContent.getPriceUnit());
                ((ProductViewHolder) viewHolder).product_txt_record_money.setText(mContent.getPrice());
                // A non-negative original price is shown with strike-through and anti-aliasing.
                // Otherwise the view is hidden with GONE.
                if (Utility.convertDouble(mContent.getOriginalPrice()) >= 0) {
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setText(mContent.getOriginalPrice());
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setVisibility(View.GONE);
                }
                if(mContent.getShoppingCartNum()==0){
                    //当购物车产品数量为0时，加减产品的数量为隐藏状态（INVISIBLE）
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.INVISIBLE);
                }
                // The category header is shown only on rows whose getIsFisrt() is 1, so a run of
                // products under one type shows its name once.
                if (mContent.getIsFisrt() == 1) {
                    //显示 类别名称
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setVisibility(View.GONE);
                }
                // The plus/minus area is visible only for status 1 with pay method 1. Status 1
                // with another pay method hides it as INVISIBLE, which keeps its space. Any other
                // status removes it with GONE.
                if(mContent.getStatus()== 1){
                    if(mContent.getPaymethod()==1){
                        ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.VISIBLE);
                    }else{
                        ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.INVISIBLE);
                    }
                }else{
                    ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.GONE);
                }
                // This later check decides the final visibility of the count and minus button. For
                // example, a count of 2 shows both, while a count of 0 hides both as INVISIBLE so
                // that the plus button keeps its place.
                if(mContent.getShoppingCartNum()>0){
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).delete_product_view.setVisibility(View.VISIBLE);
                }else {
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.INVISIBLE);
                    ((ProductViewHolder) viewHolder).delete_product_view.setVisibility(View.INVISIBLE);
                }
                // The icon is loaded through the FinalBitmap instance from JJHUtil only when the
                // URL is non-empty.
                if(!mContent.getIconUrl().isEmpty()){
                    FinalBitmap map = JJHUtil.getFinalBitmap(MerchantDetailShoppingCartActivity.this);
                    map.display(((ProductViewHolder) viewHolder).product_icon_record, mContent.getIconUrl());

                }
            }
        }

        /**
         * An empty list maps position 0 to the no-data type, before any list.get call could fail.
         * Otherwise the product's isPlaceHolder flag picks between the placeholder and product
         * types.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = TYPE_PRODUCT_INFO;
            if (list.size() <= 0) {
                viewType = TYPE_NO_DATA;
            }else if(list.get(position).isPlaceHolder()){
                viewType = TYPE_PRODUCT_PLACEHOLDER;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            size = list.size();
            // Returns 1 for an empty list so the no-data row appears. For example, 0 products give
            // a count of 1, and 5 products give 5.
            return list.size()>0?list.size():1;
        }
        /**
         * Linear scan of m_products for the first product whose sequence equals sectionIndex.
         * Returns that index, or -1 when no product matches.
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < m_products.size(); i++) {
                int sectionSort = m_products.get(i).getSequence();
                if (sectionSort == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the sequence of the product at that index in m_products; an index outside the
         * list throws IndexOutOfBoundsException.
         */
        public int getSectionForPosition(int position) {
            return m_products.get(position).getSequence();
        }
        public void setProductShoppingCartListener(ProductShoppingCartListener productShoppingCartListener) {
            this.mProductlistener = productShoppingCartListener;
        }
    }

    /**
     * A holder for one category row. A tap on the whole row is forwarded with its adapter position
     * to the listener given at construction.
     */
    class SortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView section_sort;
        private OnItemClickListener mClickListener;
        public SortViewHolder(View itemView,OnItemClickListener listener) {
            super(itemView);
            this.mClickListener=listener;
            itemView.setOnClickListener(this);
            this.section_sort = (TextView) itemView.findViewById(R.id.section_sort);
        }

        @Override
        public void onClick(View v) {
            // The listener is used without a null check, so the adapter's listener must be set
            // before rows are created.
            mClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Left-hand category list. Each ProductType's selection flag decides how its row is painted,
     * and setBackground moves the selection and repaints all rows.
     */
    public class ShoppingCartLeftAdapter extends RecyclerView.Adapter<SortViewHolder> {
        private List<ProductType> list;
        private LayoutInflater inflater;

        ShoppingCartLeftAdapter(List<ProductType> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.product_menu_item, parent, false);
            // Hands the adapter's current click listener to the new holder; holders built before
            // setOnItemClickListener keep whatever listener was set at that time.
            return new SortViewHolder(view,mClickListener);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final SortViewHolder viewHolder, final int position){
           Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder>>>外层"+position);
            ProductType mContent = list.get(position);
            // A selected category gets the colorPrimaryNew background with white text. Any other
            // category gets a white background with prompt_text coloured text, and both branches
            // run so that recycled rows are reset.
            if (mContent.isSelcect()){
                Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder>>>"+position);
                viewHolder.section_sort.setBackgroundColor(getResources().getColor(R.color.colorPrimaryNew));
                viewHolder.section_sort.setTextColor(getResources().getColor(R.color.white));
            }else {
                Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014不选中"+position);
                viewHolder.section_sort.setBackgroundColor(getResources().getColor(R.color.white));
                viewHolder.section_sort.setTextColor(getResources().getColor(R.color.prompt_text));
            }
            viewHolder.section_sort.setText(mContent.getTypeName());

        }

        /**
         * 返回第一个排序值等于sectionIndex的产品位置，没有则返回-1
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < m_products.size(); i++) {
                // Matches on getSort, whereas ProductAdapter's version and getSectionForPosition
                // below use getSequence.
                int sectionSort = m_products.get(i).getSort();
                if (sectionSort == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the sequence of the product at this index in m_products; an out-of-range index
         * throws IndexOutOfBoundsException.
         */
        public int getSectionForPosition(int position) {
            return m_products.get(position).getSequence();
        }


        private OnItemClickListener mClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mClickListener = listener;
        }
        /**
         * Marks only the item at the given position as selected and clears all others, so at most
         * one category is highlighted; a position outside the list clears them all.
         * notifyDataSetChanged then rebinds every row so onBindViewHolder repaints the colours.
         */
        public void setBackground( int position){
            for (int i = 0; i < list.size(); i++) {
                if (position == i) {
                    Log.e("MerchantDetailShoppingCartActivity","setBackground:position= "+position);
                    list.get(i).setSelcect(true);
                } else {
                    list.get(i).setSelcect(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
