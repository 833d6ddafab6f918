package com.fenrotor.common;

/**
 * Shared definitions of the game's Android side.
 */
public class CDefine {
    /** Process names (or parts of them) of known cheat, memory-editing and purchase-cracking tools. */
    public static final String[] app_list = new String[]{
            "catch_.me_.if_.you_.can_",
            "com.cih.game_cih",
            "cn.maocai.gamekiller",
            "cn.mc.sq",
            "idv.aqua.bulldog",
            "org.sbtools.gamehack",
            "com.huluxia.gametools",
            "com.xxAssistant",
            "cc.madkite.freedom",
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
            "com.android.vending.billing.InAppBillingService.COIN",
            "com.felixheller.sharedprefseditor",
            "com.gmd.speedtime",
            "de.robv.android.xposed.installer",
    };
}
