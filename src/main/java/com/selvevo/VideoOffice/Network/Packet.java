package com.selvevo.VideoOffice.Network;

/**
 * Base of every wire message. A subclass writes its command ID, then each field preceded by
 * END_OF_FIELD_STR, and ends with END_OF_HEADER_STR. For example, PacketAS1 writes "AS1", '\b',
 * its socket text, '\t'. The base methods write nothing and return false.
 */
public class Packet {
    //패킷의 열거형을 정의함
    public String commandID;
    /**
     * Number of items in one message, counting the command ID as one; PacketAS1 declares 2, the ID
     * plus one field. The field is static, so a subclass value hides this one rather than
     * overriding it: read through a Packet-typed reference it is always 1.
     */
    public static final int PACKET_ITEM_COUNT = 1;

    /**
     * Field separator. "\b" is character 8, the same value as END_OF_FIELD_INT, so change the two
     * together. A field value containing this character makes a reader that splits on it see extra
     * fields.
     */
    public static final String END_OF_FIELD_STR = "\b";
    public static final int END_OF_FIELD_INT = 8;                                               //필드의 끝   //0x08 하는것과 같음 아스키코드로
    /**
     * Message terminator. "\t" is character 9, matching END_OF_HEADER_INT. It follows the last
     * field instead of a separator, so several messages can sit back to back in one buffer. A tab
     * inside a value would end the message early.
     */
    public static final String END_OF_HEADER_STR = "\t";
    public static final int END_OF_HEADER_INT = 9;                                              //패킷의 끝  //0x09 하는것과 같음 아스키코드로
    /**
     * Command IDs are the exact text written as the first item of a message. Changing a value
     * changes what goes on the wire, even where the name looks odd. IDs differing only by a digit
     * or a letter, such as CVA2 and SVA2, are separate strings.
     */
    public static final String voCmdID_CRR = "CRR";                                             //Create Room Request
    public static final String voCmdID_CMR = "CMR";                                             //화상회의실 생성 요청
    public static final String voCmdID_SMR = "SMR";                                             //화상회의실 생성결과 알림 (회의 참가 명령)
    public static final String voCmdID_CER = "CER";                                             //화상회의 참가 요청
    public static final String voCmdID_SER = "SER";                                             //화상회의 참가 결과 알림
    public static final String voCmdID_CUA = "CUA";                                             //사용자 정보 변경
    public static final String voCmdID_SUA = "SUA";                                             //사용자 정보 전달
    public static final String voCmdID_CLS = "CLS";                                             //사용자가 정상적으로 회의실을 나감
    public static final String voCmdID_SCL = "SCL";                                             //물리적으로 세션이 끊어졌을때 다른 사용자들에게 송신
    public static final String voCmdID_CNS = "CNS";                                             //유저가 다른사람의 상태정보 요청
    public static final String voCmdID_SNS = "SNS";                                             //해당 유저의 상태정보 전달
    public static final String voCmdID_CVA2 = "CVA2";                                           //회의시작시 유저가 보내는 화상처리서버정보
    public static final String voCmdID_SVA2 = "SVA2";                                           //회의시 사용되는 화상처리서버정보 전달
    public static final String voCmdID_CDSS = "CDSS";                                           //DSVideoApp으로 부터 CapGet DLL로 보내는 명령
    public static final String voCmdID_SDSS = "SDSS";                                           //CapGet DLL로부터 DSVideoApp으로 전달하는 응답
    public static final String voCmdID_CSCM = "CSCM";                                           //사용자(송신자) 자가 모니터링비디오 출력화면크기 자동 설정
    public static final String voCmdID_SSCM = "SSCM";                                           //사용자(송신자) 자가 모니터링비디오 출력화면크기 자동 설정
    public static final String voCmdID_CSCN = "CSCN";                                           //회의하고있는 유저들 비디오출력화면크기(송신) 자동 설정(수신자가 보냄)
    public static final String voCmdID_SSCN = "SSCN";                                           //회의하고있는 유저들 비디오출력화면크기(송신) 자동 설정(송신자가 받음)
    public static final String voCmdID_CSCO = "CSCO";                                           //화면에 출력되지 않는 비디오 사용정지  RemCtrlPan이 보냄(화상처리수신자)
    public static final String voCmdID_SSCO = "SSCO";                                           //화면에 출력되지 않는 비디오 사용정지  메인이 받음(화상처리수신자)
    public static final String voCmdID_CSCS = "CSCS";                                           //수신한 비디오 출력화면크기 재조정  내비디오를 다른사람에서 보낼때 메인이 보냄(화상처리수신자)
    public static final String voCmdID_SSCS = "SSCS";                                           //수신한 비디오 출력화면크기 재조정 상대방 비디오를 내가 출력할때 수신(화상처리송신자)
    public static final String voCmdID_SFDN = "SFDN";                                           //Conn Free정보 요청
    public static final String voCmdID_SFUN = "SFUN";                                           //Conn Free정보 전달
    public static final String voCmdID_SENDTIME = "SENDTIME";                                   //회의진행중 유저가 보내는 자신의 시간정보 메인에서 해당data보냄
    public static final String voCmdID_DELINFO = "DELINFO";                                     //접속해제한 유저정보삭제  메인에서 해당data보냄
    public static final String voCmdID_CREQCALL = "CREQCALL";                                   //매니저 콜 요청
    public static final String voCmdID_SFAILCALL = "SFAILCALL";                                 //매니저 콜 응답(성공/실패여부전송)
    public static final String voCmdID_SENDALERT = "SENDALERT";                                 //경고창 전송
    public static final String voCmdID_CREQDTMF = "CREQDTMF";                                   //유무선내외선 변환요청
    public static final String voCmdID_CREQHANG = "CREQHANG";
    public static final String voCmdID_CAA = "CAA";                                             //관리자가 회의에 참가했음을 알림
    public static final String voCmdID_COA = "COA";                                             //관리자가 회의에 참가했음을 통보받은 VideoApp는 관리자 정보를 송신함
    public static final String voCmdID_SOU = "SOU";                                             //COA에 보유하고 있던 유저정보를 회의에 참가한 관리자에게 전달
    public static final String voCmdID_CBA = "CBA";                                             //불량유저 퇴실조치
    public static final String voCmdID_SBU = "SBU";                                             //퇴실조치 당함
    public static final String voCmdID_CCA = "CCA";                                             //각각의 사용자 컴포넌트는 인스턴셜라이징된 후 몇몇의 관련정보를 회의실에 전달
    public static final String voCmdID_CPC = "CPC";                                             //사용자가 본인주도로 관리자 공유이름을 변경할 수 있음
    public static final String voCmdID_SPC = "SPC";                                             //관리자 공유이름 변경에 대한 응답
    public static final String voCmdID_CSR = "CSR";                                             //모든 사용자가 회의에 참가하고 최초 동기화가 끝나면 일정시간이 지난후 전체회의 시작을 명령함
    public static final String voCmdID_SMS = "SMS";                                             //회의도중 전체 상태변화에 대한 응답
    public static final String voCmdID_CIA = "CIA";                                             //사용자 속성값을 클라이언트가 필요한 시기에 서버에서 받을 수 있도록지원 자기자신에 대한 정보 획득
    public static final String voCmdID_SIA = "SIA";                                             //사용자 속성값을 클라이언트가 필요한 시기에 서버에서 받을 수 있도록지원 자기자신에 대한 정보 전달
    public static final String voCmdID_MEI = "MEI";                                             //사용자 속성값을 클라이언트가 필요한 시기에 서버에서 받을 수 있도록지원 모든 사용자에 대한 정보 변경사항 발생시 레인보우로부터 다른클라이언트에게 송신
    public static final String voCmdID_CMP = "CMP";                                             //회의도중에 관리자가 강제로 채팅허가 불허가 상태로 변경하고 모든 클라이언트로 부터 응답받기 위한 명령어
    public static final String voCmdID_SMN = "SMN";                                             //회의도중 전체 상태변화에 대한 응답
    public static final String voCmdID_SRET = "SRET";                                           //서버의 시간과 클라이언트의 시간을 주기적으로 맞추기 위해 사용
    public static final String voCmdID_CCRS = "CCRS";                                           //사용자가 본인의 영상을 임의로 송/수신 중단한다
    public static final String voCmdID_SCRS = "SCRS";
    public static final String voCmdID_CWAR = "CWAR";                                           //서버가 각 클라이언트의 서버반응시간(3초주기)과 클라이언트 시간을 이용해서 클라이언트의 상태를 모니터링하고 문제가 있을경우 서버에게 알림
    public static final String voCmdID_SWAR = "SWAR";
    public static final String voCmdID_CRFS = "CRFS";
    public static final String voCmdID_SRFS = "SRFS";
    public static final String voCmdID_CAFS = "CAFS";
    public static final String voCmdID_SAFS = "SAFS";
    public static final String voCmdID_SFUO = "SFUO";
    public static final String voCmdID_CFDO = "CFDO";
    public static final String voCmdID_SFDO = "SFDO";
    public static final String voCmdID_PING = "PING";
    public static final String voCmdID_CRET = "CRET";
    public static final String voCmdID_SRG = "SRG";
    public static final String voCmdID_STU = "STU";
    public static final String voCmdID_CRCR = "CRCR";
    public static final String voCmdID_SRCR = "SRCR";
    public static final String voCmdID_VS1 = "VS1";
    public static final String voCmdID_VSOK = "VSOK";
    public static final String voCmdID_FS1 = "FS1";
    public static final String voCmdID_FSOK = "FSOK";
    public static final String voCmdID_AS1 = "AS1";
    public static final String voCmdID_ASOK = "ASOK";
    public static final String voCmdID_MONMODE = "MONMODE";
    public static final String voCmdID_SSRN = "SSRN";
    public static final String voCmdID_SCO = "SCO";
    public static final String voCmdID_SUG = "SUG";
    public static final String voCmdID_CPCR = "CPCR";
    public static final String voCmdID_SPCR = "SPCR";
    public static final String voCmdID_CWS = "CWS";
    public static final String voCmdID_SWS = "SWS";
    public static final String voCmdID_CSIP_CONNECT = "CSIP_CONNECT";
    public static final String voCmdID_CSIP_DISCONNECT = "CSIP_DISCONNECT";
    public static final String voCmdID_SSIP_STATE_RES = "SSIP_STATE_RES";
    public static final String voCmdID_SSIP_ERROR = "SSIP_ERROR";
    public static final String voCmdID_CMICMUTE = "CMICMUTE";
    public static final String voCmdID_SMICMUTE = "SMICMUTE";
    public static final String voCmdID_CSPKMUTE = "CSPKMUTE";
    public static final String voCmdID_SSPKMUTE = "SSPKMUTE";
    public static final String voCmdID_SEN = "SEN";
    public static final String voCmdID_SAX = "SAX";
    public static final String voCmdID_SMCCONN = "SMCCONN";
    public static final String voCmdID_SMCDISCONN = "SMCDISCONN";
    public static final String voCmdID_SMCCALLING = "SMCCALLING";
    public static final String voCmdID_WS1 = "WS1";
    public static final String voCmdID_WSOK = "WSOK";

    public static final String voCmdID_SSM = "SSM";
    public static final String voCmdID_SSM2 = "SSM2";
    public static final String voCmdID_CALIVE2 = "CALIVE2";
    public static final String voCmdID_SALIVE2 = "SALIVE2";
    public static final String voCmdID_CFDB = "CFDB";
    public static final String voCmdID_CFUS = "CFUS";
    public static final String voCmdID_CFDTS = "CFDTS";
    public static final String voCmdID_DELFLE = "DELFLE";
    public static final String voCmdID_SUE = "SUE";
    public static final String voCmdID_SSFL = "SSFL";
    public static final String voCmdID_SAN = "SAN";
    public static final String voCmdID_SCN = "SCN";
    public static final String voCmdID_SRE = "SRE";
    public static final String voCmdID_SUS = "SUS";
    public static final String voCmdID_SSR = "SSR";

    public static final String voCmdID_SANR = "SANR";
    public static final String voCmdID_SASD = "SASD";
    public static final String voCmdID_SAU = "SAU";
    public static final String voCmdID_SOUC = "SOUC";
    public static final String voCmdID_SHGFPS = "SHGFPS";
    public static final String voCmdID_SHGVQTY = "SHGVQTY";

    public static final String voCmdID_CRA = "CRA";
    public static final String voCmdID_CTS = "CTS";
    public static final String voCmdID_CUCCMIC = "CUCCMIC";
    public static final String voCmdID_SUCCMIC = "SUCCMIC";
    public static final String voCmdID_CWSP = "CWSP";
    public static final String voCmdID_SWSP = "SWSP";
    public static final String voCmdID_SFAE = "SFAE";
    public static final String voCmdID_SFEEBHE = "SFEEBHE";
    public static final String voCmdID_SFUI = "SFUI";
    public static final String voCmdID_SNN = "SNN";
    public static final String voCmdID_SRR = "SRR";
    public static final String voCmdID_SRS = "SRS";
    public static final String voCmdID_SVR2 = "SVR2";
    public static final String voCmdID_SWM = "SWM";

    /**
     * Appends this packet to arrayStrData and keeps whatever the buffer already holds in front of
     * it; the base appends nothing.
     */
    public void makePacket(Packet oPacket, StringBuffer arrayStrData) {
    }

    /**
     * Ignores the text and returns false; a subclass that accepts a message overrides this.
     */
    public boolean update(String arrayStrData) {
        return false;
    }
}
