/*
 * Cuts a chapter string into NovelContentPage objects, using a TextView that has already laid out
 * that same string. Lines per page come from the view height and the line bounds, and page ends
 * come from Layout.getLineEnd. Each page starts where the previous one ended, and the last page
 * takes the rest of the text. A blank last page is dropped and the page before it is marked as the
 * end. Every page then gets the final page count.
 */
package cn.ms.fenye;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

import cn.ms.common.vo.AlbumVo;

import java.util.ArrayList;
import java.util.List;

public class PageSplit {

    public static List<NovelContentPage> getPage(String pageCon, TextView tvContent, AlbumVo albumVo, String title) {
        //初始化page集合,用于存放这篇文章的所有page
        List<NovelContentPage> pageList = new ArrayList<>();
        //content的长度
        int contentLen = pageCon.length();
        //原content总共有多少行
        int textLineCount = tvContent.getLineCount();
        //一页显示多少行
        int pageLineCount = getPageLineCount(tvContent);
        //根据总行数和每页行数算出共有多少页数，math.ceil向上取整
        int pageCount = (int) Math.ceil((textLineCount / (pageLineCount * 1.0)));
        //textView的layout
        final Layout layout = tvContent.getLayout();

        int tempIndex;
        for (int i = 0, len = pageCount - 1; i < pageCount; i++) {
            int start, end;
            // Starting at the previous end keeps pages contiguous, with no gap or overlap between
            // them.
            start = i != 0 ? pageList.get(i - 1).getEnd_pos() : 0;

            //判断是否是最后一页，设置不同的结束位置
            if (i == len) {
                end = contentLen;
            } else {
                //本页最后一行的结束位置
                tempIndex = layout.getLineEnd(pageLineCount * (i + 1) - 1);
                // The clamp keeps substring in range if the layout reports an offset past the
                // string's length.
                if (tempIndex > contentLen) {
                    tempIndex = contentLen;
                }
                end = tempIndex;
            }

            NovelContentPage pageModel = new NovelContentPage();
            String pageContent = pageCon.substring(start, end);
            pageModel.setPage_content(pageContent);
            pageModel.setStart_pos(start);
            pageModel.setEnd_pos(end);
            pageModel.setAlbumVo(albumVo);
            pageModel.setTitle(title);
            //设置page的id
            pageModel.setPage_id(i);
            //判断是否是第一页和最后一页
            if (i == 0) {
                pageModel.setStartPage(true);
            } else if (i == len) {
                //去空格
                if (pageContent.trim().length() == 0) {
                    pageList.get(i - 1).setEndPage(true);
                    break;
                } else {
                    pageModel.setEndPage(true);
                }
            }
            pageList.add(pageModel);
        }
        // Sizes are set after the loop because a dropped last page changes the count.
        int size = pageList.size();
        for (NovelContentPage novelContentPage : pageList) {
            novelContentPage.setPageSize(size);
        }
        return pageList;
    }

    //一页显示的行数
    private static int getPageLineCount(TextView tvContent) {
        //整个view的高度
        int contentHeight = tvContent.getBottom() - tvContent.getTop();
        // Example: a height of 1000 with a first line of 60 and later lines of 50 gives 1 + 940 /
        // 50 = 19 lines; integer division leaves out any partial line.
        int firstLineHeight = getLineHeight(0, tvContent);
        int lineHeight = getLineHeight(1, tvContent);
        // Prevents division by zero and falls back to one line per page.
        if (lineHeight == 0) {
            return 1;
        }
        //第一行多出来的高度
        int deltaHeight = contentHeight - firstLineHeight;
        return 1 + deltaHeight / lineHeight;
    }

    //获取行高
    private static int getLineHeight(int lineNum, TextView tvContent) {
        Rect rect = new Rect();
        tvContent.getLineBounds(lineNum, rect);
        // The height of the line's bounds rectangle as filled in by TextView.getLineBounds.
        return rect.bottom - rect.top;
    }
}
