/*
 * Checks when TsApi.zhuanJi answers from the SouSuoMapper cache and when it calls the plugin. A
 * dynamic proxy is installed in GlobalData.tsInterface and records each request map in qingQiu.
 * The size and contents of that list show which calls reached the plugin and what each call sent.
 */
package cn.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ms.common.vo.AlbumVo;
import cn.ms.common.vo.SearchVo;
import cn.ms.common.waibu.TsApi;
import cn.ms.common.waibu.TsInterface;
import cn.ms.db.mapper.SouSuoMapper;
import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TsApi.zhuanJi 的缓存：网页书源（core 以 KsWb 结尾）第1页、不是更新时先读 SouSuoMapper */
@RunWith(RobolectricTestRunner.class)
public class TsApiHuanCunTest {

    /** 记下插件收到的 zhuanJi 请求 */
    private final List<Map<String, String>> qingQiu = new ArrayList<>();

    @After
    public void tearDown() {
        // The proxy sits in a static field, so clearing it keeps the recording handler out of
        // later tests in the same JVM.
        GlobalData.tsInterface = null;
    }

    @Test
    public void huanCun() {
        // Any method called on the proxy, whatever its name, logs its first argument and returns a
        // success response with a null payload. A zhuanJi call that reaches the plugin therefore
        // gets a well-formed but empty reply.
        GlobalData.tsInterface = (TsInterface) Proxy.newProxyInstance(TsInterface.class.getClassLoader(), new Class[]{TsInterface.class},
                (p, m, a) -> {
                    qingQiu.add((Map<String, String>) a[0]);
                    return ApiResponse.returnSuccessMsg(null);
                });
        // Seeds cache entry w1 with a SearchVo JSON, an album-list JSON and the type kanShuWb. The
        // first call below must return these values, not the caller's title 调用方的书.
        SouSuoMapper.set("w1", "{\"id\":\"w1\",\"title\":\"缓存的书\",\"fangFa\":\"quan\"}",
                "{\"albumList\":[{\"albumId\":\"w1\",\"title\":\"第1章\",\"orderNo\":1}],\"isSerial\":1}", "kanShuWb");

        // 有缓存的结果：不调插件，直接返回
        Map<String, Object> r = (Map<String, Object>) new TsApi().zhuanJi(vo("w1", "yandexKsWb"), false);
        Map<String, Object> data = (Map<String, Object>) r.get("data");
        assertEquals(200, r.get("status"));
        assertEquals("缓存的书", ((SearchVo) data.get("searchVo")).getTitle());
        assertEquals("第1章", ((List<AlbumVo>) data.get("albumList")).get(0).getTitle());
        assertEquals(1, data.get("isSerial"));
        // The empty log shows that the cached path sent no request at all.
        assertTrue(qingQiu.isEmpty());

        // 更新目录、别的页、别的书源：都调插件
        new TsApi().zhuanJi(vo("w1", "yandexKsWb"), true);
        // Page 2 of the same cached book with the same core must still bypass the cache.
        SearchVo ye2 = vo("w1", "yandexKsWb");
        ye2.setPageNo(2);
        new TsApi().zhuanJi(ye2, false);
        new TsApi().zhuanJi(vo("w1", "shuKu"), false);
        // The update call, the page-2 call and the shuKu call each add one entry, so the count
        // goes from 0 to 3.
        assertEquals(3, qingQiu.size());

        // 缓存的是带网址（beiYong6）的 SearchVo：换掉调用方的，再调插件
        SouSuoMapper.set("w2", "{\"id\":\"w2\",\"core\":\"yandexKsWb\",\"title\":\"分享的书\",\"beiYong6\":\"http://127.0.0.1/shu/w2.html\"}", "{}", "kanShuWb");
        // The cached w2 entry has an empty album JSON, so the plugin is still called. Index 3 is
        // this fourth request, and its fromUrl and title come from the cached SearchVo, not from
        // vo().
        new TsApi().zhuanJi(vo("w2", "yandexKsWb"), false);
        assertEquals("http://127.0.0.1/shu/w2.html", qingQiu.get(3).get("fromUrl"));
        assertEquals("分享的书", qingQiu.get(3).get("title"));
    }

    /**
     * Gives id and albumId the same value, a fixed title and a fromUrl built from the id, so the
     * assertions can tell cached values from the caller's.
     */
    private static SearchVo vo(String id, String core) {
        SearchVo vo = new SearchVo();
        vo.setId(id);
        vo.setAlbumId(id);
        vo.setTitle("调用方的书");
        vo.setCore(core);
        vo.setFromUrl("http://127.0.0.1/shu/" + id + ".html");
        return vo;
    }
}
