/*
 * Resolves host names for OkHttp through HTTP-based resolvers before the system resolver, sharing
 * a process-wide cache in HttpUtil.dnsMap that lookup reads and fills. lookup tries a plain HTTP
 * JSON resolver, then a DNS-over-HTTPS resolver, then InetAddress.getAllByName. lookup2 instead
 * rewrites a URL's host to the first address from two DNS-over-HTTPS resolvers. The private
 * resolvers follow a return convention their callers depend on: an empty list means the request
 * failed or the name was definitively not found, while null means the reply held no usable answer.
 */
package cn.ms.util.okhttp;

import cn.ms.sys.ApiResponse;
import cn.ms.util.GlobalData;
import cn.ms.util.HttpUtil;
import cn.ms.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

public class DnsCustom implements Dns {
	
	@Override
	public List<InetAddress> lookup(String host) throws UnknownHostException {
		try {
			// The cache expires as a whole: once more than 24 hours (86,400,000 ms) have passed
			// since HttpUtil.dnsTime, the map is cleared and the clock restarted, so that call
			// resolves afresh; any error while reading the cache is ignored and resolution goes
			// ahead.
			if (new Date().getTime() - HttpUtil.dnsTime > 1000L * 60 * 60 * 24) {
				HttpUtil.dnsTime = new Date().getTime();
				HttpUtil.dnsMap.clear();
			}else {
				List<InetAddress> hostList = HttpUtil.dnsMap.get(host);
				if (hostList != null) {
					return hostList;
				}
			}
		} catch (Exception e) {
		}
		
		// Hosts that StringUtil.isZhengZe accepts against a pattern of three dot-terminated digit
		// groups go straight to InetAddress.getByName and skip the remote resolvers.
		if (StringUtil.isZhengZe(host, "[0-9]+\\.[0-9]+\\.[0-9]+\\.")) {
			List<InetAddress> address = new ArrayList<>();
			address.add(InetAddress.getByName(host));
			HttpUtil.dnsMap.put(host, address);
			return address;
		}
		
		List<InetAddress> hostList = getDns1(host);
		// Only null from getDns1 leads to getDns3; an empty list (failed request or a network
		// interception page) skips it and falls through to the system resolver.
		if (hostList == null) {
			hostList = getDns3(host);
		}
		if (hostList == null || hostList.isEmpty()) {
			// getAllByName throws UnknownHostException when the system resolver also fails, and
			// that exception propagates out of lookup.
			hostList = Arrays.asList(InetAddress.getAllByName(host));
		}
		
		if (hostList != null && !hostList.isEmpty()) {
			// Past 300 entries the whole cache is dropped rather than evicting single hosts; empty
			// results are not stored.
			if (HttpUtil.dnsMap.size() > 300) {
				HttpUtil.dnsMap.clear();
			}
			HttpUtil.dnsMap.put(host, hostList);
		}
		
		return hostList;
	}

	/**
	 * 获取后台接口地址，把域名替换为解析出的ip
	 * @param url 例如：http://api.example/userLogin
	 * @return 例如：http://203.0.113.51/userLogin
	 */
	public String lookup2(String url) {
		if (StringUtil.isZhengZe(url, "[0-9]+\\.[0-9]+\\.[0-9]+\\.")) {
			return url;
		}

		String host =url.split("/")[2];

		// Unlike lookup, this path bypasses the cache and uses only the two DNS-over-HTTPS
		// resolvers, and both null and empty move on to the next one.
		List<InetAddress> hostList = getDns2(host);
		if (hostList == null || hostList.isEmpty()) {
			hostList = getDns3(host);
		}
		
		if (hostList == null || hostList.isEmpty()) {
			throw new RuntimeException("地址为空");
		}
		// Only the first address is used, and GlobalData.houTaiUrl is set with the http scheme
		// whatever the URL's own scheme is.
		String ip=hostList.get(0).getHostAddress();
		GlobalData.houTaiUrl="http://"+ip;
		// String.replace substitutes every occurrence of the host text in the URL, not only the
		// authority.
		url=url.replace(host,ip);
		return url;
	}

	
	private List<InetAddress> getDns1(String host) {
		List<InetAddress> list = new ArrayList<>();
		Response response = null;
		String text;
		try {
			// The resolver is addressed by a literal IP, so this request itself needs no name
			// lookup; the reply is expected to be a JSON array of address strings.
			String url = "http://223.6.6.6/resolve?name=" + host + "&type=1&short=true";

			Request.Builder b = new Request.Builder();
			b.url(url);
			b.get();
			Request request = b.build();
			
			// Each call builds a fresh client whose 2-second callTimeout bounds the whole request,
			// including reading the body.
			OkHttpClient okHttpClient = new OkHttpClient()
		    .newBuilder()
			.callTimeout(2, TimeUnit.SECONDS)
			.build();
			
			response = okHttpClient.newCall(request).execute();
			text = response.body().string();
		} catch (Exception e) {
			// Transport failures are reported through ApiResponse.returnErrorChaoShi and yield an
			// empty list, which lookup treats as final for the remote resolvers.
			ApiResponse.returnErrorChaoShi("dns1接口" + host, e);
			return new ArrayList<>();
		}finally {
			if (response != null) {
				response.close();
			}
		}

		try {
			JSONArray jsonArray = JSON.parseArray(text);
			for (Object object : jsonArray) {
				InetAddress inetAddress = InetAddress.getByName((String) object);
				list.add(inetAddress);
			}
			// An empty array becomes null so the caller tries the next resolver.
			return list.isEmpty()?null:list;
		} catch (Exception e) {
			// Anything that is not a JSON array of address strings lands here; the returned value
			// decides whether lookup tries getDns3 (null) or goes straight to the system resolver
			// (empty list).
			if (StringUtil.isEmpty(text)) {
				return null;
			}
			
			// 返回的是网络拦截页面而不是解析结果
			if (text.contains("针对点一点扫一扫")) {
				return null;
			}
			if (text.contains("正在入网检查") || text.contains("绿色充值") || text.contains("校园电信")
					|| text.contains("Access to this website is blocked by the")
					) {
				return new ArrayList<>();
			}
			
			return null;
		}
	}

	/**
	 * 阿里dns
	 */
	private List<InetAddress> getDns2(String host) {
		return getDnsTemp("dns2接口","https://dns.alidns.com/dns-query?dns=",host);
	}

	/**
	 * 360dns
	 */
	private List<InetAddress> getDns3(String host) {
		return getDnsTemp("dns3接口","https://doh.360.cn/dns-query?dns=",host);
	}

	/**
	 * 通过DNS over HTTPS接口解析域名
	 */
	private List<InetAddress> getDnsTemp(String apiNameCn,String dnsUrl,String host) {
		// Query type 1 asks for A (IPv4) records; the wire-format query is sent in the dns
		// parameter as base64url with the "=" padding removed.
		ByteString byteString = DnsRecordCodec.encodeQuery(host,1);
		String url =dnsUrl+byteString.base64Url().replace("=","");

		Response response = null;
		ByteString resultByteString;
		try {
			Request.Builder b = new Request.Builder();
			b.url(url);
			b.get();
			Request request = b.build();

			OkHttpClient okHttpClient = new OkHttpClient()
					.newBuilder()
					.callTimeout(2, TimeUnit.SECONDS)
					.build();

			response = okHttpClient.newCall(request).execute();
			ResponseBody responseBody = response.body();
			// contentLength is -1 when the server declares no length, so only bodies with a
			// declared length above 65536 bytes are rejected here.
			if (responseBody.contentLength() > 65536) {
				// 返回的数据太长了，直接返回出错
				throw new IOException("返回的数据太长了length="+responseBody.contentLength());
			}
			resultByteString = responseBody.source().readByteString();
		} catch (Exception e) {
			ApiResponse.returnErrorChaoShi(apiNameCn + host, e);
			return new ArrayList<>();
		}finally {
			if (response != null) {
				response.close();
			}
		}

		try {
			List<InetAddress> list = DnsRecordCodec.decodeAnswers(host,resultByteString);
			return list.isEmpty() ? null : list;
		} catch (Exception e) {
			// An error naming NXDOMAIN or SERVFAIL counts as a definite failure and gives an empty
			// list; other decode errors, like an answer-less reply, give null so the caller can
			// fall back.
			String errMsg = e.getMessage();
			if (errMsg.contains("NXDOMAIN")
				|| errMsg.contains("SERVFAIL")) {
				return new ArrayList<>();
			}
			return null;
		}
	}
}
