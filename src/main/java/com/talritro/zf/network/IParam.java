package com.talritro.zf.network;

public interface IParam {
    String DOMAIN_URL = "http://www.retroarcade.example/";
    String SERVER_URL_ANDROID = DOMAIN_URL + "app/";

    // 게임리스트 받아오기
    String GAME_LIST = SERVER_URL_ANDROID + "app.gamelist.php";

    // 게임리스트 롬 길이 정보
    String GAME_LIST_DB = SERVER_URL_ANDROID + "app.gamelist.romlength.php";

    // 코멘트 리스트 받아오기
    String COMMENT_LIST = SERVER_URL_ANDROID + "app.comment.list.php";

    // 코멘트 전송
    String COMMENT_SEND = SERVER_URL_ANDROID + "app.comment.insert.php";

    // 마지막 로그인 시간 업데이트
    String LAST_LOGIN_UPDATE = SERVER_URL_ANDROID + "app.last.login.update.php";

    // 푸시 토큰 넣기
    String PUSH_TOKEN = SERVER_URL_ANDROID + "app.pushToken.php";

    // 멀티플레이 진행 메시지
    String MULTI_PLAY_DOING_MESSAGE = "http://203.0.113.10/app.multiplay.doing.message.php";

    // 멀티플레이 요청
    String MULTI_PLAY_REQUEST = "http://203.0.113.10/app.multiplay.request.php";

    // 멀티플레이 정보
    String MULTI_PLAY_INFO = SERVER_URL_ANDROID + "app.multiplay.info.php";

    // 소켓 정보 가져오기
    String SOCKET_INFO = SERVER_URL_ANDROID + "app.socket.info.php";

    // 게임 카운트 업데이트
    String GAME_COUNT_UPDATE = SERVER_URL_ANDROID + "app.game.count.update.zoom.php";

    // 버전체크
    String VERSION_CHECK = SERVER_URL_ANDROID + "app.version.check.zoom.php";

    // ROM파일 정보 저장
    String ROMFILE_SAVE = SERVER_URL_ANDROID + "app.romfile.save.php";

    // 광고 리스트
    String AD_LIST = SERVER_URL_ANDROID + "app.adlist.zoom.php";

    // 공지사항
    String NOTICE_VISIT = SERVER_URL_ANDROID + "app.notice.visit.php";
}
