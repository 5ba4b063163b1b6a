package unnamed;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.R;
import com.pelrorel.easycast.ReceiveFragment;
import com.pelrorel.easycast.ScreenCast.RemoteStreamPlayer;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;
import com.pelrorel.easycast.util.NetworkUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.broadcast.DismissListener;
import app.broadcast.OptionCallback;

/**
 * ReceiveFragment 的投屏选项按钮监听器。
 * <p>
 * 包含返回、显示设置、显示二维码。
 */
public final class ReceiveButtonListener implements View.OnClickListener
{
    /**
     * Set at construction: 0 navigates back, 1 shows the display-mode popup, and any other value
     * builds and shows the connection QR code.
     */
    public final int mode;
    public final ReceiveFragment fragment;

    public ReceiveButtonListener(ReceiveFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            // popBackStack returns to the previous destination, or does nothing when the back
            // stack holds no earlier entry.
            case 0 -> /* 返回按钮 */
                    NavHostFragment.findNavController(fragment).popBackStack();

            case 1 -> {   // 设置按钮
                /* 显示 RecyclerView */
                LayoutInflater layoutInflater = fragment.getLayoutInflater();
                // 填充（inflate） PopupWindow 的布局
                View popupView = layoutInflater.inflate(R.layout.layout_display_settings, null);
                // The three labels added below fill this list in the order 0, 1, 2, and that order
                // must match the fillMode values mapped to rows further down.
                RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view_display_mode);

                List<String> displayModes = new ArrayList<>(3);
                displayModes.add(fragment.getString(R.string.keep_aspect_ratio));
                displayModes.add(fragment.getString(R.string.stretch_image));
                displayModes.add(fragment.getString(R.string.zoom_image));

                TextListSingleChoiceAdapter adapter = new TextListSingleChoiceAdapter(displayModes, fragment.requireContext());
                recyclerView.setAdapter(adapter);

                AppSettings settings = AppSettings.getInstance();
                int pos;
                // fillMode 0 and 1 preselect their own rows, and every other value, unexpected
                // ones included, falls back to row 2 (zoom).
                switch (settings.fillMode)
                {
                    case 0 -> pos = 0;
                    case 1 -> pos = 1;
                    default -> pos = 2;
                }
                adapter.selectItemAtPosition(pos);
                adapter.setClickListener(new OptionCallback(10));

                // 测量 View 的原始大小
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // 创建 PopupWindow 实例
                PopupWindow popupWindow = new PopupWindow(
                        // 弹窗的布局
                        popupView,
                        // 窗口的宽度和高度
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // 设置窗口可获得焦点
                popupWindow.setFocusable(true);
                //setWidth 必须在测量之后
                popupWindow.setWidth(popupView.getMeasuredWidth() + 100);
                // 设置点击窗口外边窗口消失
                popupWindow.setOutsideTouchable(true);
                // 显示窗口，跟随设置按钮
                View mainView = fragment.requireView();
                // The popup is anchored under the settings button in the fragment's root view, and
                // requireView throws if the fragment has no view yet.
                View settingsButton = mainView.findViewById(R.id.button_display_settings);
                popupWindow.showAsDropDown(settingsButton);

                // The dismiss listener is attached after the popup is shown, and it still runs on
                // this window's first dismissal.
                popupWindow.setOnDismissListener(new DismissListener(1, fragment));
            }

            default -> {  // 二维码按钮（生成并显示二维码）
                ReceiveFragment receiveFragment = fragment;
                // The port comes from the shared RemoteStreamPlayer instance, so the player's
                // server should already be set up when the button is pressed.
                RemoteStreamPlayer player = RemoteStreamPlayer.getInstance();
                int port = player.getServerPort();

                // getIPAddress(true) supplies the IPv4 address and false the IPv6 one, and either
                // call may return null.
                String ipv4 = NetworkUtil.getIPAddress(true);
                String ipv6 = NetworkUtil.getIPAddress(false);

                // For example, port 8080 with only an IPv4 address found gives the port parameter
                // followed by an ipv4 parameter and no ipv6 one; with neither address found, only
                // the port is encoded.
                String str = "easycast://server?port=";
                str = str.concat(String.valueOf(port));

                if (ipv4 != null)
                    str += "&ipv4=" + ipv4;
                if (ipv6 != null)
                    str += "&ipv6=" + ipv6;


                BarcodeEncoder encoder = new BarcodeEncoder();
                LayoutInflater layoutInflater = receiveFragment.getLayoutInflater();
                // 填充（inflate） PopupWindow 的布局
                View popupView = layoutInflater.inflate(R.layout.layout_qrcode, null);
                ImageView qrcode = popupView.findViewById(R.id.image_view_qrcode);

                try
                {
                    // 文字转二维码
                    Map<EncodeHintType, Object> hints = new HashMap<>();
                    // A margin of 0 removes the quiet-zone border, so the code fills the whole 200
                    // by 200 pixel bitmap.
                    hints.put(EncodeHintType.MARGIN, 0);
                    // Any exception from encoding or from building the popup lands in the catch
                    // below, and then no popup is shown.
                    Bitmap bitmap = encoder.encodeBitmap(str, BarcodeFormat.QR_CODE, 200, 200, hints);
                    qrcode.setImageBitmap(bitmap);

                    // 创建 PopupWindow 实例
                    PopupWindow popupWindow = new PopupWindow(
                            // 弹窗的布局
                            popupView,
                            // 窗口的宽度和高度
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // 设置窗口可获得焦点
                    popupWindow.setFocusable(true);
                    // 设置点击窗口外边窗口消失
                    popupWindow.setOutsideTouchable(true);
                    // 显示窗口
                    popupWindow.showAtLocation(receiveFragment.getView(), Gravity.CENTER, 0, 0);
                } catch (Exception e)
                {
                }
            }
        }
    }
}
