/*
 * Builds the full-screen photo viewer inside the dialog held by an ImageLoadTask, using that
 * task's fragment, file and dialog fields. A null bitmap closes the dialog and shows a toast with
 * title and the file name. Otherwise a black frame holds a DismissibleImageView plus back and
 * share buttons, each listener is given this runnable, and the frame becomes the dialog's content.
 * Any error while building closes the dialog and shows the error's class name.
 */
package app.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlerix.ruilishiv.R;
import widget.DismissibleImageView;

public final class ViewerRunnable implements Runnable {
    public final ImageLoadTask owner;
    public final Bitmap bitmap;
    /**
     * Used only in the failure toast when the bitmap is null.
     */
    public final String title;

        public ViewerRunnable(ImageLoadTask owner, Bitmap bitmap, String title) {
            this.owner = owner;
            this.bitmap = bitmap;
            this.title = title;
        }

        @Override
        public final void run() {
            final ImageLoadTask o = owner;
            final Bitmap bmp = bitmap;
            try {
                if (bmp == null) {
                    o.dialog.dismiss();
                    Toast.makeText(o.fragment.getActivity(),
                            title + ": " + o.file.getName(), Toast.LENGTH_LONG).show();
                    return;
                }
                AlbumFragment f = o.fragment;
                Context ctx = f.getActivity();
                DismissibleImageView iv = new DismissibleImageView(ctx);
                iv.setBackgroundColor(Color.BLACK);
                iv.setImageBitmap(bmp);
                iv.setDismissAction(new ViewerDismissAction(this));

                // 包一层 FrameLayout，叠加工具按钮
                FrameLayout frame = new FrameLayout(ctx);
                frame.setBackgroundColor(Color.BLACK);
                frame.addView(iv, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // 返回按钮（左上角白色箭头）
                final int btnSize = (int)(46 * o.fragment.getResources().getDisplayMetrics().density);
                // Sizes are given in dp and converted to pixels: at density 3, a 46dp button is
                // 138px with 39px padding, sits 66px from the top and 18px from the side.
                final int padding = (int)(13 * o.fragment.getResources().getDisplayMetrics().density);
                final int margin = (int)(22 * o.fragment.getResources().getDisplayMetrics().density);
                final int margin2 = (int)(6 * o.fragment.getResources().getDisplayMetrics().density);

                ImageView back = new ImageView(ctx);
                back.setImageResource(R.drawable.ic_back);
                back.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(btnSize, btnSize,
                        Gravity.TOP | Gravity.START);
                backLp.topMargin = margin;
                backLp.leftMargin = margin2;
                frame.addView(back, backLp);
                back.setOnClickListener(new BackClickListener(this));

                // 分享按钮（右上角白色分享图标）
                ImageView share = new ImageView(ctx);
                share.setImageResource(R.drawable.ic_share_white);
                share.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(btnSize, btnSize,
                        Gravity.TOP | Gravity.END);
                shareLp.topMargin = margin;
                shareLp.rightMargin = margin2;
                frame.addView(share, shareLp);
                share.setOnClickListener(new ShareClickListener(this));

                // Replaces the content of the dialog, which openImage has already shown, with the
                // viewer filling the whole window.
                o.dialog.setContentView(frame, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Throwable uiT) {
                try {
                    // Dismissing may itself fail, so it is guarded to make sure the toast still
                    // appears.
                    o.dialog.dismiss();
                } catch (Throwable ignored) {
                }
                Toast.makeText(o.fragment.getActivity(),
                        "查看器异常: " + uiT.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
            }
        }
    }
