/*
 * A dialog pinned to the bottom of the screen that runs in one of two modes, picked in onCreate by
 * whether enCode is empty. With a code it draws enCode as a QR image and offers ok and cancel
 * buttons, and the ok button hands the bitmap to OnBtnOKListener. Without one it lists delivery
 * choices whose clicks report 0, 1 or 2 to OnResultChangeListener. onCreate builds the layout and
 * wires its clicks without installing it; show sizes the window, anchors it at the bottom and
 * installs that layout, so setters that touch views work only after the first show and only in the
 * matching mode.
 */
package com.pellator.traverclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.QRCodeUtil;
import com.pellator.traverclient.util.StringUtil;

    /**
     * 底部弹出的对话框，显示二维码或配送方式选项
     */
    public class IosChooseDialog extends Dialog implements android.view.View.OnClickListener {
        private static final String tag = "IosChooseDialog";
        /**
         * Receives the QR bitmap built in onCreate when the ok button is tapped.
         */
        public interface OnBtnOKListener{
            void btnOk(Bitmap bmp);
        }
        private OnBtnOKListener onBtnOKListener;
        private OnResultChangeListener onResultChangeListener;

        public void setOnBtnOKListener(OnBtnOKListener onBtnOKListener) {
            this.onBtnOKListener = onBtnOKListener;
        }

        /**
         * Receives 0 for go_shop, 1 for distribution and 2 for distribution_point.
         */
        public interface OnResultChangeListener{
            void resultChanged(int requestCode);
        }

        TextView tvCancel;
        TextView go_shop;
        TextView distribution;
        TextView distribution_point;
        LinearLayout message_btn_layout;
        private Context mContext;
        private View view;
        /**
         * Captured at construction; show uses its pixel width as the window width.
         */
        private DisplayMetrics displayMetrics;
        Button button_ok;
        Button button_cancel;
        private Bitmap mBitmap;
        /**
         * The empty default makes onCreate inflate the delivery-options layout; null is not
         * accepted, since onCreate calls isEmpty on it.
         */
        private String enCode="";
        private LImageView qr_code_order_image;
        private RelativeLayout qr_layout;
        /**
         * These flags are read only in onCreate, so setDistributionVisible and
         * setDistributionPointVisible must be called before the first show to have any effect.
         */
        private boolean isdistribution=false;
        private boolean isdistribution_point=false;
        View view1,view2,view3;
        private String mTitle;
        private String okContent;
        private String cancelcontent;
        TextView qr_code_text_title;

        public IosChooseDialog(Context context) {
            super(context, R.style.ios_Bottom_Dialog);
            mContext = context;
            displayMetrics = context.getResources().getDisplayMetrics();
        }


        public IosChooseDialog(Context context,String enCode) {
            super(context, R.style.ios_Bottom_Dialog);
            this.enCode = enCode;
            mContext = context;
            displayMetrics = context.getResources().getDisplayMetrics();
        }

        public IosChooseDialog(Context context,String enCode,String title,String okContent,String cancelcontent) {
            super(context, R.style.ios_Bottom_Dialog);
            this.enCode = enCode;
            this.mTitle=title;
            this.okContent=okContent;
            this.cancelcontent=cancelcontent;
            mContext = context;
            displayMetrics = context.getResources().getDisplayMetrics();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Slides the content up from one of its own heights below into place over 350 ms,
            // after a 150 ms delay, slowing as it ends.
            TranslateAnimation translateAnimationt = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
            translateAnimationt.setInterpolator(new DecelerateInterpolator());
            translateAnimationt.setDuration(350);
            translateAnimationt.setStartOffset(150);
            if(!enCode.isEmpty()) {
                view = View.inflate(mContext, R.layout.qr_dialog_item, null);
                view.setAnimation(translateAnimationt);
                qr_code_order_image = (LImageView) view.findViewById(R.id.qr_code_order_image);
                qr_layout= (RelativeLayout) view.findViewById(R.id.qr_layout);
                qr_code_text_title= (TextView)view.findViewById(R.id.qr_code_text_title);
                // Title and button texts replace the layout's defaults only when non-empty, so the
                // shorter constructors keep the layout's texts.
                if(!StringUtil.isEmpty(mTitle)){
                    qr_code_text_title.setText(mTitle);
                }
                message_btn_layout = (LinearLayout) view.findViewById(R.id.message_btn_layout);
                button_ok = (Button) view.findViewById(R.id.button_ok);
                button_cancel = (Button) view.findViewById(R.id.button_cancel);
                button_ok.setOnClickListener(this);
                button_cancel.setOnClickListener(this);
                qr_layout.setOnClickListener(this);
                if(!StringUtil.isEmpty(okContent)) {
                    button_ok.setText(okContent);
                }
                if(!StringUtil.isEmpty(cancelcontent)) {
                    button_cancel.setText(cancelcontent);
                }
                //生成二维码bmp
                mBitmap = QRCodeUtil.createQRCodeBitmap(enCode, 960, 960);
                qr_code_order_image.setImageBitmap(mBitmap);
            }else{
                view = View.inflate(mContext, R.layout.shopping_cart_send_, null);
                view.setAnimation(translateAnimationt);
                go_shop= (TextView)view.findViewById(R.id.go_shop);
                distribution= (TextView)view.findViewById(R.id.distribution);
                distribution_point= (TextView)view.findViewById(R.id.distribution_point);
                tvCancel= (TextView)view.findViewById(R.id.tv_cancel);
                view1=view.findViewById(R.id.view1);
                view2=view.findViewById(R.id.view2);
                view3=view.findViewById(R.id.view3);
                // These rows and their view2 and view3 are switched to VISIBLE only when the flags
                // are set; otherwise they keep the layout's own visibility.
                if(isdistribution){
                    distribution.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                }
                if(isdistribution_point){
                    distribution_point.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                }
                go_shop.setOnClickListener(this);
                distribution.setOnClickListener(this);
                distribution_point.setOnClickListener(this);
                tvCancel.setOnClickListener(this);


            }
        }

        /**
         * 设置两个按钮时，改变按钮的提示字
         *
         * @param contentOk
         */
        public void setBtnOKContent(String contentOk) {
            // button_ok exists only after the first show in QR mode; before that, or in options
            // mode, it is null.
            button_ok.setText(contentOk);
        }

        /**
         * 设置按钮栏是否显示
         *
         * @param isVISIBLE false :隐藏
         */
        public void setMessageLayoutVISIBLE(boolean isVISIBLE) {
            // Like setBtnOKContent, this needs the QR layout created by the first show.
            if (isVISIBLE) {
                message_btn_layout.setVisibility(View.VISIBLE);
            } else {
                message_btn_layout.setVisibility(View.GONE);
            }
        }

        public void setDistributionVisible(){
            Log.e(tag,"setDistributionVisible>>>>");
            isdistribution=true;
        }
        public void setDistributionPointVisible(){Log.e(tag,"setDistributionPointVisible>>>>");isdistribution_point=true;}
        @Override
        public void onClick(View v) {
            // Every click ends in the dismiss after the switch, so picking a delivery choice also
            // closes the dialog; button_ok has no break and runs on into the button_cancel case,
            // dismissing after the listener runs.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.button_ok:

                    if (onBtnOKListener != null) {
                        onBtnOKListener.btnOk(mBitmap);
                    }
                case R.id.button_cancel:
                    dismiss();
                    break;
                case R.id.distribution:
                    if(onResultChangeListener!=null){
                        onResultChangeListener.resultChanged(1);
                    }
                    break;
                case R.id.distribution_point:
                    if(onResultChangeListener!=null) {
                        onResultChangeListener.resultChanged(2);
                    }
                    break;
                case R.id.go_shop:
                    if(onResultChangeListener!=null) {
                        onResultChangeListener.resultChanged(0);
                    }
                    break;
                case R.id.qr_layout:
                    dismiss();
                    break;
            }
            dismiss();
        }

        public void setIosDialogTitle(String title){
            // Only valid after the first show in QR mode, where qr_code_text_title exists.
            qr_code_text_title.setText(title);
        }

        public void setOnResultChangeListener(OnResultChangeListener onResultChangeListener){
            this.onResultChangeListener=onResultChangeListener;
        }

        @Override
        public void show() {
            // super.show runs onCreate on the first call, so view exists before the window is
            // resized and setContentView runs below.
            super.show();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = displayMetrics.widthPixels;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(params);
            // The content is installed here instead of in onCreate, after the window has been
            // widened and moved to the bottom, and it is installed again on every show.
            getWindow().setContentView(view);
            getWindow().setWindowAnimations(R.style.ios_Bottom_Dialog);
        }
    }
