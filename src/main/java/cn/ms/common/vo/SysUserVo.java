/*
 * Holds one user's account data as a mutable bean: identifiers, credentials and tokens, role,
 * timestamps, settings and a list of PzConfig entries. Each field has a plain getter and setter
 * with no checks or conversion, and every setter stores exactly what it is given, null included.
 * TsApi reads this object through GlobalData.sysUserVo. It takes bdToken for BdWangPan requests
 * and beiYong3 and beiYong5 for every content request, so those values need to be set before such
 * calls if they are to carry anything.
 */
package cn.ms.common.vo;

import java.util.Date;
import java.util.List;

public class SysUserVo {
    /**
     * Starts as the empty string rather than null, so getId returns "" on a fresh instance until
     * setId is called; every other field starts as null.
     */
    private String id = "";
    private String userNo;
    private String password;
    private String lingPai;
    private String unionid;
    private String phoneNum;
    /**
     * The setter keeps the caller's list reference itself, so later changes made to that list show
     * through getPzConfiglist, and the reverse.
     */
    private List<PzConfig> pzConfiglist;
    private String userName;
    private String bdRefToken;
    private String alRefToken;
    private String signTemp;
    /**
     * TsApi.zhuanJi joins this token in front of the search's own beiYong1 for the BdWangPan core,
     * while TsApi.neiRong sends it alone as beiYong1.
     */
    private String bdToken;
    private String alId;
    private String alDlId;
    private String alDlPhone;
    private String alDlToken;
    /**
     * Dates are held by reference: the getter returns the same Date object the setter stored, so
     * mutating it changes this field too; the same holds for insertTime and updateTime.
     */
    private Date   alDlTime;
    private String alDlRefToken;
    private String beiYong1;
    private String beiYong2;
    /**
     * beiYong3 and beiYong5 are copied into the request map of every TsApi.neiRong call under the
     * same key names, null when never set.
     */
    private String beiYong3;
    private String beiYong5;
    private String beiYong6;
    /**
     * Boxed Integer, so it is null until set; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer   roleCode;   //角色
    private String roleName;
    private Date insertTime;
    private Date updateTime;
    private String xiaoXi;
    /**
     * Kept as a String, not a boolean; nothing in this class restricts which values it holds.
     */
    private String isTiaoShiLog;   //是否输出调试日志
    private String diZhi;
    private String teDiQU;
    /**
     * A Long that stays null until set; TsApi.neiRong takes the stscTimeZong value it sends from
     * FileUtil.readFile, not from this field.
     */
    private Long stscTimeZong;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLingPai() {
        return lingPai;
    }

    public void setLingPai(String lingPai) {
        this.lingPai = lingPai;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public List<PzConfig> getPzConfiglist() {
        return pzConfiglist;
    }

    public void setPzConfiglist(List<PzConfig> pzConfiglist) {
        this.pzConfiglist = pzConfiglist;
    }

    public String getBdRefToken() {
        return bdRefToken;
    }

    public void setBdRefToken(String bdRefToken) {
        this.bdRefToken = bdRefToken;
    }

    public String getAlRefToken() {
        return alRefToken;
    }

    public void setAlRefToken(String alRefToken) {
        this.alRefToken = alRefToken;
    }

    public String getXiaoXi() {
        return xiaoXi;
    }

    public void setXiaoXi(String xiaoXi) {
        this.xiaoXi = xiaoXi;
    }

    public String getBeiYong3() {
        return beiYong3;
    }

    public void setBeiYong3(String beiYong3) {
        this.beiYong3 = beiYong3;
    }

    public String getBeiYong5() {
        return beiYong5;
    }

    public void setBeiYong5(String beiYong5) {
        this.beiYong5 = beiYong5;
    }

    public String getBeiYong6() {
        return beiYong6;
    }

    public void setBeiYong6(String beiYong6) {
        this.beiYong6 = beiYong6;
    }

    public String getBdToken() {
        return bdToken;
    }

    public void setBdToken(String bdToken) {
        this.bdToken = bdToken;
    }

    public Long getStscTimeZong() {
        return stscTimeZong;
    }

    public void setStscTimeZong(Long stscTimeZong) {
        this.stscTimeZong = stscTimeZong;
    }

    public String getSignTemp() {
        return signTemp;
    }

    public void setSignTemp(String signTemp) {
        this.signTemp = signTemp;
    }

    public String getDiZhi() {
        return diZhi;
    }

    public void setDiZhi(String diZhi) {
        this.diZhi = diZhi;
    }

    public String getTeDiQU() {
        return teDiQU;
    }

    public void setTeDiQU(String teDiQU) {
        this.teDiQU = teDiQU;
    }

    public String getIsTiaoShiLog() {
        return isTiaoShiLog;
    }

    public void setIsTiaoShiLog(String isTiaoShiLog) {
        this.isTiaoShiLog = isTiaoShiLog;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAlDlRefToken() {
        return alDlRefToken;
    }

    public void setAlDlRefToken(String alDlRefToken) {
        this.alDlRefToken = alDlRefToken;
    }

    public String getAlDlToken() {
        return alDlToken;
    }

    public void setAlDlToken(String alDlToken) {
        this.alDlToken = alDlToken;
    }

    public Date getAlDlTime() {
        return alDlTime;
    }

    public void setAlDlTime(Date alDlTime) {
        this.alDlTime = alDlTime;
    }

    public String getAlId() {
        return alId;
    }

    public void setAlId(String alId) {
        this.alId = alId;
    }

    public String getAlDlId() {
        return alDlId;
    }

    public void setAlDlId(String alDlId) {
        this.alDlId = alDlId;
    }

    public String getAlDlPhone() {
        return alDlPhone;
    }

    public void setAlDlPhone(String alDlPhone) {
        this.alDlPhone = alDlPhone;
    }

    public Integer getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(Integer roleCode) {
        this.roleCode = roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getBeiYong1() {
        return beiYong1;
    }

    public void setBeiYong1(String beiYong1) {
        this.beiYong1 = beiYong1;
    }

    public String getBeiYong2() {
        return beiYong2;
    }

    public void setBeiYong2(String beiYong2) {
        this.beiYong2 = beiYong2;
    }
}
