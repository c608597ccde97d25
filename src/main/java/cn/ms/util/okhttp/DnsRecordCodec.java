/*
 * Builds DNS wire-format queries and reads A and AAAA addresses out of the replies, working on
 * okio buffers. encodeQuery writes a 12-byte header and one question. decodeAnswers checks the
 * reply flags, skips the question section and collects addresses from the answer section; it never
 * reads the authority or additional sections. A reply that ends early comes out as
 * UnknownHostException.
 */
package cn.ms.util.okhttp;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

/**
 * DNS报文（RFC 1035）的编码和解码，给DnsCustom的DNS over HTTPS接口用。
 * 只处理A(1)和AAAA(28)记录，CNAME等其它记录跳过。
 */
public class DnsRecordCodec {

    private static final int TYPE_A = 1;
    private static final int TYPE_AAAA = 28;
    private static final int CLASS_IN = 1;
    /** 标志位：只设置RD（期望递归） */
    private static final int FLAG_RD = 0x0100;
    private static final int RCODE_SERVFAIL = 2;
    private static final int RCODE_NXDOMAIN = 3;

    /**
     * 生成一个查询报文：头部（id为0，1个问题）+ 问题（域名、类型、IN）
     * @param host 域名，例如 www.example.com
     * @param type 1为A，28为AAAA
     */
    public static ByteString encodeQuery(String host, int type) {
        Buffer buffer = new Buffer();
        buffer.writeShort(0);         // id，DoH建议为0便于缓存
        buffer.writeShort(FLAG_RD);
        buffer.writeShort(1);         // QDCOUNT
        buffer.writeShort(0);         // ANCOUNT
        buffer.writeShort(0);         // NSCOUNT
        buffer.writeShort(0);         // ARCOUNT
        for (String label : host.split("\\.")) {
            if (label.isEmpty()) {
                continue;             // 结尾的"."
            }
            ByteString bytes = ByteString.encodeUtf8(label);
            // A label length uses only six bits; larger values would set the top bits that the
            // format reserves for pointers.
            if (bytes.size() > 63) {
                throw new IllegalArgumentException("域名的一段超过63字节：" + host);
            }
            buffer.writeByte(bytes.size());
            buffer.write(bytes);
        }
        buffer.writeByte(0);          // 域名结束
        buffer.writeShort(type);
        buffer.writeShort(CLASS_IN);
        return buffer.readByteString();
    }

    /**
     * 解析应答报文中的A和AAAA地址
     * @throws UnknownHostException 域名不存在(NXDOMAIN)或服务器出错(SERVFAIL等)，信息中带有该名称
     */
    public static List<InetAddress> decodeAnswers(String hostname, ByteString byteString) throws Exception {
        try {
            return decode(hostname, byteString);
        } catch (EOFException e) {
            // 调用方按异常信息判断，信息不能为空
            throw new UnknownHostException(hostname + ": 应答报文不完整");
        }
    }

    private static List<InetAddress> decode(String hostname, ByteString byteString) throws Exception {
        Buffer buffer = new Buffer();
        buffer.write(byteString);

        buffer.readShort();           // id
        // readShort is signed, so each 16-bit field is masked to read it as 0 to 65535.
        int flags = buffer.readShort() & 0xffff;
        // The top bit (QR) is 1 only in responses.
        if ((flags & 0x8000) == 0) {
            throw new IllegalArgumentException("不是DNS应答报文");
        }
        // The low four bits are the response code; flags of 0x8183, for example, are a response
        // with code 3.
        int rcode = flags & 0xf;
        if (rcode == RCODE_NXDOMAIN) {
            throw new UnknownHostException(hostname + ": NXDOMAIN");
        } else if (rcode == RCODE_SERVFAIL) {
            throw new UnknownHostException(hostname + ": SERVFAIL");
        } else if (rcode != 0) {
            throw new UnknownHostException(hostname + ": rcode=" + rcode);
        }
        int qdCount = buffer.readShort() & 0xffff;
        int anCount = buffer.readShort() & 0xffff;
        buffer.readShort();           // NSCOUNT
        buffer.readShort();           // ARCOUNT

        // Each question is a name followed by a 2-byte type and a 2-byte class.
        for (int i = 0; i < qdCount; i++) {
            skipName(buffer);
            buffer.skip(4);           // 类型、类
        }

        List<InetAddress> list = new ArrayList<>();
        for (int i = 0; i < anCount; i++) {
            skipName(buffer);
            int type = buffer.readShort() & 0xffff;
            buffer.readShort();       // 类
            buffer.readInt();         // ttl
            int length = buffer.readShort() & 0xffff;
            // An address is kept only when its length matches its type, so a record of the wrong
            // size is skipped and not misread.
            if ((type == TYPE_A && length == 4) || (type == TYPE_AAAA && length == 16)) {
                // Each address carries the queried hostname, not the record's owner name, so
                // answers reached through a CNAME still map to the name asked for.
                list.add(InetAddress.getByAddress(hostname, buffer.readByteArray(length)));
            } else {
                buffer.skip(length);  // CNAME等
            }
        }
        return list;
    }

    /** 跳过一个域名：若干段"长度+文字"，以0结束，或以2字节的压缩指针结束 */
    private static void skipName(Buffer buffer) throws EOFException {
        while (true) {
            // Any read may throw EOFException on a short buffer, which decodeAnswers turns into
            // UnknownHostException.
            int length = buffer.readByte() & 0xff;
            if (length == 0) {
                return;
            }
            // The top two bits 11 mark a pointer. The name ends with the pointer's second byte and
            // the target is not followed, so C0 0C takes exactly two bytes.
            if ((length & 0xc0) == 0xc0) {
                buffer.readByte();    // 指针的第二个字节
                return;
            }
            buffer.skip(length);
        }
    }
}
