/*
 * Shows download entries from WangPanXiaZaiLj.infoMap, which maps a title to a status text. A
 * status without the size marker is shown as it is; one with the marker shows the bytes done from
 * jinDuMap, the total size and a transfer rate. The rate compares current progress with a sample
 * kept in the shared suDuMap, timed by maps that belong to this adapter.
 */
package cn.ms.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ms.common.adapter.vo.BaseViewVo;
import cn.ms.common.luoji.WangPanXiaZaiLj;
import cn.ms.pages.R;
import cn.ms.util.CommonUtil;
import cn.ms.util.FileUtil;
import cn.ms.util.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdapterWangPanXiaZai extends BaseAdapter {

    /**
     * Taken from GlobalData when the adapter is created and used to inflate rows.
     */
    Context context = GlobalData.contextTemp;
    List<String> datas = new ArrayList<String>();
    String jinSuStr="下载进度：";
    /**
     * Per-adapter sample time and last formatted rate for each title, so a new adapter starts
     * timing afresh.
     */
    private Map<String, Long> suDuTimeMap = new HashMap<String, Long>();
    private Map<String, String> suDuStrMap = new HashMap<String, String>();

    public AdapterWangPanXiaZai() {
        // Entries whose status contains the success text are removed from the shared infoMap
        // itself, not only left out of the list.
        Iterator<Map.Entry<String, String>> it = WangPanXiaZaiLj.infoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().contains("成功")) {
                it.remove();
            } else {
                datas.add(entry.getKey());
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        try {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_wangpan_xiazai, null);
            }
            TextView titleId = (TextView) BaseViewVo.get(convertView, R.id.titleId);
            TextView jinDuId = (TextView) BaseViewVo.get(convertView, R.id.jinDuId);

            String title = datas.get(position);
            titleId.setText(title);

            String value = WangPanXiaZaiLj.infoMap.get(title);
            if (value != null) {
                // Without the size marker the status text is shown unchanged.
                int beginIndex = value.indexOf("大小=");
                if (beginIndex == -1) {
                    jinDuId.setText(value);
                } else {
                    Long jinDu = WangPanXiaZaiLj.jinDuMap.get(title);
                    // Zero bytes done shows a start message instead of a rate.
                    if (jinDu == 0) {
                        jinDuId.setText("状态：开始下载...");
                    } else {
                        // suDuMap holds progress from the previous sample, and the difference is
                        // divided by the elapsed time to show the per-second rate. Samples are
                        // taken at least one second apart; binds in between show the last rate.
                        Long suDuLong = WangPanXiaZaiLj.suDuMap.get(title);
                        if(suDuLong==null){
                            suDuLong=0l;
                        }
                        long now = System.currentTimeMillis();
                        Long lastTime = suDuTimeMap.get(title);
                        String suDuStr = suDuStrMap.get(title);
                        // The first bind for a title only records the time and sample and shows a
                        // zero rate. Example: a sample of 1,000,000 bytes, then 3,048,576 bytes
                        // 2000 ms later, gives 2,048,576 × 1000 / 2000 = 1,024,288 bytes per
                        // second.
                        if (lastTime == null || now - lastTime >= 1000) {
                            if (lastTime != null) {
                                suDuStr = FileUtil.formatFileSize((jinDu - suDuLong) * 1000 / (now - lastTime));
                                suDuStrMap.put(title, suDuStr);
                            }
                            suDuTimeMap.put(title, now);
                            WangPanXiaZaiLj.suDuMap.put(title,jinDu);
                        }
                        if (suDuStr == null) {
                            suDuStr = FileUtil.formatFileSize(0L);
                        }
                        // The marker is three characters long, so everything after it is taken as
                        // the total size.
                        String zongSizeStr = value.substring(beginIndex + 3);
                        jinDuId.setText(jinSuStr+FileUtil.formatFileSize(jinDu)+"/"+zongSizeStr + " · "+suDuStr+"/s");
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.i("接口", "", e);
        }
        return convertView;
    }

    public void shuanXin() {
        // Unlike the constructor, this relists every key, finished ones included, in the map's
        // iteration order.
        datas.clear();

        Set<String> keySet1 = WangPanXiaZaiLj.infoMap.keySet();
        for (String title : keySet1) {
            datas.add(title);
        }
        notifyDataSetChanged();

    }



}
