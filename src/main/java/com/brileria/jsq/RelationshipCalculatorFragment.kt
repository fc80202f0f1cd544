/*
 * Computes Chinese kinship terms for a chain of relation steps that the user enters one button at
 * a time, starting from 我. Each step goes through addRelation, which tracks generation, lineage
 * and gender. It looks up the pair of the current term and the new step in relationshipRules and
 * falls back to generateRelationshipByAlgorithm when no rule matches; the result becomes the
 * current term for the next step. pathList records only accepted steps, and deleteLast rebuilds
 * all state by replaying it through addRelationSilently, so the two methods must apply the same
 * rules. reverseRelation derives how the other person addresses me mostly from the generation
 * count, and uses reverseRelationshipRules only within my own generation.
 */
package com.brileria.jsq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import kotlin.math.abs

/**
 * 关系计算器Fragment
 *
 * 功能说明：
 * 1. 通过点击按钮逐步添加关系，如"父" -> "母" -> "夫" -> "子" 表示"我的父的母的夫的子"
 * 2. 支持查询原始关系含义，如"我的儿子的儿子"在传统称呼中叫"孙子"
 * 3. 支持对方视角的称呼，即对方如何称呼我
 * 4. 提供退格和清空功能，可以撤销或重置关系构建过程
 * 5. 使用算法生成超出规则表的关系称呼
 *
 * 复杂关系处理：
 * - 对超过5代的关系给出统称，对超出预定义规则的关系使用算法自动生成称呼
 * - 家族特征追踪包括：代数、血脉系别、性别
 *
 * 技术特点：
 * - 使用具体规则表作为主要查询手段，提高准确性
 * - 使用算法作为补充手段，支持更多复杂关系
 * - 支持同性别无效关系判断（如"夫"对"男性"）
 * - 提供逆向关系查询功能
 */
class RelationshipCalculatorFragment : Fragment() {

    /**
     * Bound in initViews from onCreateView. relationshipPath shows the chain of steps, and
     * resultText shows the current term, rejection messages and the reverse result. Because both
     * are lateinit, reading either before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var relationshipPath: TextView
    /**
     * resultText is shared. addRelation's rejection messages and reverseRelation write to it
     * without changing currentRelationship, and calculate or the next updateDisplay puts the
     * current term back.
     */
    private lateinit var resultText: TextView

    // 当前计算结果
    private var currentRelationship = "我"

    // 记录点击序列
    private val pathList = mutableListOf<String>()

    // 家族特征（用于算法计算）
    enum class Lineage { DIRECT, PATERNAL, MATERNAL }
    /**
     * Gender is UNKNOWN only before the first step and after a reset, because addRelation maps
     * every one of the ten relation buttons to MALE or FEMALE.
     */
    enum class Gender { MALE, FEMALE, UNKNOWN }

    /**
     * Counts levels relative to me: each 父 or 母 step adds one, each 子 or 女 step subtracts one, and
     * spouse and sibling steps keep it. addRelation refuses steps that would leave -5..5, so the
     * value stays in that range; for example 父, 母, 子 gives 1, 2, 1.
     */
    private var generation = 0
    /**
     * Changes only on a 父 or 母 step taken while generation is 0, so it records which parent the
     * latest climb out of my own generation went through. 父 then 母 stays PATERNAL, but 父, 子, 母
     * ends MATERNAL because the 子 step returns to generation 0.
     */
    private var lineage = Lineage.DIRECT
    /**
     * Gender of the person reached by the last step; it matters only when a name has to be
     * generated.
     */
    private var gender = Gender.UNKNOWN

    // 关系映射表
    private val relationshipRules = mapOf(
        // 我的多种关系
        Pair("我", "父") to "爸爸",
        Pair("我", "母") to "妈妈",
        Pair("我", "妻") to "妻子",
        Pair("我", "夫") to "丈夫",
        Pair("我", "子") to "儿子",
        Pair("我", "女") to "女儿",
        Pair("我", "兄") to "哥哥",
        Pair("我", "弟") to "弟弟",
        Pair("我", "姐") to "姐姐",
        Pair("我", "妹") to "妹妹",

        // 妻子的多种关系
        Pair("妻子", "父") to "岳父",
        Pair("妻子", "母") to "岳母",
        Pair("妻子", "子") to "儿子",
        Pair("妻子", "女") to "女儿",
        Pair("妻子", "兄") to "大舅子",
        Pair("妻子", "弟") to "小舅子",
        Pair("妻子", "姐") to "大姨子",
        Pair("妻子", "妹") to "小姨子",
        Pair("妻子", "夫") to "我",

        // 丈夫的多种关系
        Pair("丈夫", "父") to "公公",
        Pair("丈夫", "母") to "婆婆",
        Pair("丈夫", "子") to "儿子",
        Pair("丈夫", "女") to "女儿",
        Pair("丈夫", "兄") to "大伯子",
        Pair("丈夫", "弟") to "小叔子",
        Pair("丈夫", "姐") to "大姑子",
        Pair("丈夫", "妹") to "小姑子",
        Pair("丈夫", "妻") to "我",

        // 父亲的多种关系
        Pair("爸爸", "父") to "爷爷",
        Pair("爸爸", "母") to "奶奶",
        Pair("爸爸", "兄") to "伯父",
        Pair("爸爸", "弟") to "叔叔",
        Pair("爸爸", "姐") to "姑妈",
        Pair("爸爸", "妹") to "姑姑",
        Pair("爸爸", "子") to "哥哥/弟弟/我",
        Pair("爸爸", "女") to "姐姐/妹妹/我",
        Pair("爸爸", "妻") to "妈妈",

        // 母亲的多种关系
        Pair("妈妈", "父") to "外公",
        Pair("妈妈", "母") to "外婆",
        Pair("妈妈", "兄") to "舅舅",
        Pair("妈妈", "弟") to "舅舅",
        Pair("妈妈", "姐") to "姨妈",
        Pair("妈妈", "妹") to "姨妈",
        Pair("妈妈", "子") to "哥哥/弟弟/我",
        Pair("妈妈", "女") to "姐姐/妹妹/我",
        Pair("妈妈", "夫") to "爸爸",

        // 儿子的多种关系
        Pair("儿子", "子") to "孙子",
        Pair("儿子", "女") to "孙女",
        Pair("儿子", "妻") to "儿媳",
        Pair("儿子", "父") to "我",
        Pair("儿子", "母") to "妻子",
        Pair("儿子", "兄") to "儿子",
        Pair("儿子", "弟") to "儿子",
        Pair("儿子", "姐") to "女儿",
        Pair("儿子", "妹") to "女儿",

        // 女儿的多种关系
        Pair("女儿", "子") to "外孙",
        Pair("女儿", "女") to "外孙女",
        Pair("女儿", "夫") to "女婿",
        Pair("女儿", "父") to "我",
        Pair("女儿", "母") to "妻子",
        Pair("女儿", "兄") to "儿子",
        Pair("女儿", "弟") to "儿子",
        Pair("女儿", "姐") to "女儿",
        Pair("女儿", "妹") to "女儿",

        // 哥哥的多种关系
        Pair("哥哥", "父") to "爸爸",
        Pair("哥哥", "母") to "妈妈",
        Pair("哥哥", "子") to "侄子",
        Pair("哥哥", "女") to "侄女",
        Pair("哥哥", "妻") to "嫂子",
        Pair("哥哥", "兄") to "哥哥",
        Pair("哥哥", "弟") to "哥哥/弟弟/我",
        Pair("哥哥", "姐") to "姐姐",
        Pair("哥哥", "妹") to "姐姐/妹妹/我",

        // 弟弟的多种关系
        Pair("弟弟", "父") to "爸爸",
        Pair("弟弟", "母") to "妈妈",
        Pair("弟弟", "子") to "侄子",
        Pair("弟弟", "女") to "侄女",
        Pair("弟弟", "妻") to "弟媳",
        Pair("弟弟", "兄") to "哥哥/弟弟/我",
        Pair("弟弟", "弟") to "弟弟",
        Pair("弟弟", "姐") to "姐姐/妹妹/我",
        Pair("弟弟", "妹") to "妹妹",

        // 姐姐的多种关系
        Pair("姐姐", "父") to "爸爸",
        Pair("姐姐", "母") to "妈妈",
        Pair("姐姐", "子") to "外甥",
        Pair("姐姐", "女") to "外甥女",
        Pair("姐姐", "夫") to "姐夫",
        Pair("姐姐", "兄") to "哥哥",
        Pair("姐姐", "弟") to "哥哥/弟弟/我",
        Pair("姐姐", "姐") to "姐姐",
        Pair("姐姐", "妹") to "姐姐/妹妹/我",

        // 妹妹的多种关系
        Pair("妹妹", "父") to "爸爸",
        Pair("妹妹", "母") to "妈妈",
        Pair("妹妹", "子") to "外甥",
        Pair("妹妹", "女") to "外甥女",
        Pair("妹妹", "夫") to "妹夫",
        Pair("妹妹", "兄") to "哥哥/弟弟/我",
        Pair("妹妹", "弟") to "弟弟",
        Pair("妹妹", "姐") to "姐姐/妹妹/我",
        Pair("妹妹", "妹") to "妹妹",

        // 爷爷的多种关系
        Pair("爷爷", "父") to "曾祖父",
        Pair("爷爷", "母") to "曾祖母",
        Pair("爷爷", "兄") to "伯祖父",
        Pair("爷爷", "弟") to "叔祖父",
        Pair("爷爷", "姐") to "姑奶奶",
        Pair("爷爷", "妹") to "姑奶奶",
        Pair("爷爷", "子") to "伯父/叔叔/爸爸",
        Pair("爷爷", "女") to "姑妈/姑姑",
        Pair("爷爷", "妻") to "奶奶",

        // 奶奶的多种关系
        Pair("奶奶", "父") to "曾祖父",
        Pair("奶奶", "母") to "曾祖母",
        Pair("奶奶", "兄") to "舅爷爷",
        Pair("奶奶", "弟") to "舅爷爷",
        Pair("奶奶", "姐") to "姨奶奶",
        Pair("奶奶", "妹") to "姨奶奶",
        Pair("奶奶", "子") to "伯父/叔叔/爸爸",
        Pair("奶奶", "女") to "姑妈/姑姑",
        Pair("奶奶", "夫") to "爷爷",

        // 外公的多种关系
        Pair("外公", "父") to "外曾祖父",
        Pair("外公", "母") to "外曾祖母",
        Pair("外公", "兄") to "舅姥爷",
        Pair("外公", "弟") to "舅姥爷",
        Pair("外公", "姐") to "姑姥姥",
        Pair("外公", "妹") to "姑姥姥",
        Pair("外公", "子") to "舅舅",
        Pair("外公", "女") to "姨妈/妈妈",
        Pair("外公", "妻") to "外婆",

        // 外婆的多种关系
        Pair("外婆", "父") to "外曾祖父",
        Pair("外婆", "母") to "外曾祖母",
        Pair("外婆", "兄") to "舅姥爷",
        Pair("外婆", "弟") to "舅姥爷",
        Pair("外婆", "姐") to "姨姥姥",
        Pair("外婆", "妹") to "姨姥姥",
        Pair("外婆", "子") to "舅舅",
        Pair("外婆", "女") to "姨妈/妈妈",
        Pair("外婆", "夫") to "外公",

        // 伯父的多种关系
        Pair("伯父", "父") to "爷爷",
        Pair("伯父", "母") to "奶奶",
        Pair("伯父", "子") to "堂兄/堂弟",
        Pair("伯父", "女") to "堂姐/堂妹",
        Pair("伯父", "妻") to "伯母",
        Pair("伯父", "兄") to "伯父",
        Pair("伯父", "弟") to "伯父/叔叔/爸爸",

        // 叔叔的多种关系
        Pair("叔叔", "父") to "爷爷",
        Pair("叔叔", "母") to "奶奶",
        Pair("叔叔", "子") to "堂兄/堂弟",
        Pair("叔叔", "女") to "堂姐/堂妹",
        Pair("叔叔", "妻") to "婶婶",
        Pair("叔叔", "兄") to "伯父/叔叔/爸爸",
        Pair("叔叔", "弟") to "叔叔",

        // 姑妈的多种关系
        Pair("姑妈", "父") to "爷爷",
        Pair("姑妈", "母") to "奶奶",
        Pair("姑妈", "子") to "表兄/表弟",
        Pair("姑妈", "女") to "表姐/表妹",
        Pair("姑妈", "夫") to "姑父",
        Pair("姑妈", "兄") to "伯父/叔叔/爸爸",
        Pair("姑妈", "姐") to "姑妈",
        Pair("姑妈", "妹") to "姑妈/姑姑",

        // 姑姑的多种关系
        Pair("姑姑", "父") to "爷爷",
        Pair("姑姑", "母") to "奶奶",
        Pair("姑姑", "子") to "表兄/表弟",
        Pair("姑姑", "女") to "表姐/表妹",
        Pair("姑姑", "夫") to "姑父",
        Pair("姑姑", "姐") to "姑妈/姑姑",
        Pair("姑姑", "妹") to "姑姑",

        // 舅舅的多种关系
        Pair("舅舅", "父") to "外公",
        Pair("舅舅", "母") to "外婆",
        Pair("舅舅", "子") to "表兄/表弟",
        Pair("舅舅", "女") to "表姐/表妹",
        Pair("舅舅", "妻") to "舅妈",
        Pair("舅舅", "兄") to "舅舅",
        Pair("舅舅", "弟") to "舅舅",
        Pair("舅舅", "姐") to "姨妈/妈妈",
        Pair("舅舅", "妹") to "姨妈/妈妈",

        // 姨妈的多种关系
        Pair("姨妈", "父") to "外公",
        Pair("姨妈", "母") to "外婆",
        Pair("姨妈", "子") to "表兄/表弟",
        Pair("姨妈", "女") to "表姐/表妹",
        Pair("姨妈", "夫") to "姨父",
        Pair("姨妈", "兄") to "舅舅",
        Pair("姨妈", "姐") to "姨妈",
        Pair("姨妈", "妹") to "姨妈/妈妈",

        // 岳父的多种关系
        Pair("岳父", "父") to "岳祖父",
        Pair("岳父", "母") to "岳祖母",
        Pair("岳父", "子") to "大舅子/小舅子",
        Pair("岳父", "女") to "妻子/大姨子/小姨子",
        Pair("岳父", "妻") to "岳母",
        Pair("岳父", "兄") to "伯岳父",
        Pair("岳父", "弟") to "叔岳父",
        Pair("岳父", "姐") to "姑岳母",
        Pair("岳父", "妹") to "姑岳母",

        // 岳母的多种关系
        Pair("岳母", "父") to "岳外祖父",
        Pair("岳母", "母") to "岳外祖母",
        Pair("岳母", "子") to "大舅子/小舅子",
        Pair("岳母", "女") to "妻子/大姨子/小姨子",
        Pair("岳母", "夫") to "岳父",
        Pair("岳母", "兄") to "舅岳父",
        Pair("岳母", "弟") to "舅岳父",
        Pair("岳母", "姐") to "姨岳母",
        Pair("岳母", "妹") to "姨岳母",

        // 公公的多种关系
        Pair("公公", "父") to "祖公公",
        Pair("公公", "母") to "祖婆婆",
        Pair("公公", "子") to "丈夫/大伯子/小叔子",
        Pair("公公", "女") to "大姑子/小姑子",
        Pair("公公", "妻") to "婆婆",

        // 婆婆的多种关系
        Pair("婆婆", "父") to "外祖公公",
        Pair("婆婆", "母") to "外祖婆婆",
        Pair("婆婆", "子") to "丈夫/大伯子/小叔子",
        Pair("婆婆", "女") to "大姑子/小姑子",
        Pair("婆婆", "夫") to "公公",

        // 大舅子的多种关系
        Pair("大舅子", "父") to "岳父",
        Pair("大舅子", "母") to "岳母",
        Pair("大舅子", "子") to "外甥",
        Pair("大舅子", "女") to "外甥女",
        Pair("大舅子", "妻") to "舅嫂",
        Pair("大舅子", "弟") to "大舅子/小舅子",
        Pair("大舅子", "姐") to "大姨子",
        Pair("大舅子", "妹") to "大姨子/小姨子/妻子",

        // 小舅子的多种关系
        Pair("小舅子", "父") to "岳父",
        Pair("小舅子", "母") to "岳母",
        Pair("小舅子", "子") to "外甥",
        Pair("小舅子", "女") to "外甥女",
        Pair("小舅子", "妻") to "舅弟媳",
        Pair("小舅子", "兄") to "大舅子/小舅子",
        Pair("小舅子", "姐") to "大姨子/妻子",
        Pair("小舅子", "妹") to "小姨子",

        // 大姨子的多种关系
        Pair("大姨子", "父") to "岳父",
        Pair("大姨子", "母") to "岳母",
        Pair("大姨子", "子") to "外甥",
        Pair("大姨子", "女") to "外甥女",
        Pair("大姨子", "夫") to "连襟",
        Pair("大姨子", "弟") to "大舅子/小舅子",
        Pair("大姨子", "妹") to "大姨子/小姨子/妻子",

        // 小姨子的多种关系
        Pair("小姨子", "父") to "岳父",
        Pair("小姨子", "母") to "岳母",
        Pair("小姨子", "子") to "外甥",
        Pair("小姨子", "女") to "外甥女",
        Pair("小姨子", "夫") to "连襟",
        Pair("小姨子", "兄") to "大舅子/小舅子",
        Pair("小姨子", "姐") to "大姨子/妻子",

        // 大伯子的多种关系
        Pair("大伯子", "父") to "公公",
        Pair("大伯子", "母") to "婆婆",
        Pair("大伯子", "子") to "侄子",
        Pair("大伯子", "女") to "侄女",
        Pair("大伯子", "妻") to "妯娌",
        Pair("大伯子", "弟") to "大伯子/小叔子/丈夫",
        Pair("大伯子", "妹") to "大姑子/小姑子",

        // 小叔子的多种关系
        Pair("小叔子", "父") to "公公",
        Pair("小叔子", "母") to "婆婆",
        Pair("小叔子", "子") to "侄子",
        Pair("小叔子", "女") to "侄女",
        Pair("小叔子", "妻") to "妯娌",
        Pair("小叔子", "兄") to "大伯子/小叔子/丈夫",
        Pair("小叔子", "姐") to "大姑子",

        // 大姑子的多种关系
        Pair("大姑子", "父") to "公公",
        Pair("大姑子", "母") to "婆婆",
        Pair("大姑子", "子") to "侄子",
        Pair("大姑子", "女") to "侄女",
        Pair("大姑子", "兄") to "大伯子",
        Pair("大姑子", "弟") to "小叔子/丈夫",
        Pair("大姑子", "妹") to "大姑子/小姑子",

        // 小姑子的多种关系
        Pair("小姑子", "父") to "公公",
        Pair("小姑子", "母") to "婆婆",
        Pair("小姑子", "子") to "侄子",
        Pair("小姑子", "女") to "侄女",
        Pair("小姑子", "兄") to "大伯子/丈夫",
        Pair("小姑子", "姐") to "大姑子",

        // 孙子的多种关系
        Pair("孙子", "子") to "曾孙",
        Pair("孙子", "女") to "曾孙女",
        Pair("孙子", "父") to "儿子",
        Pair("孙子", "母") to "儿媳",
        Pair("孙子", "妻") to "孙媳",

        // 孙女的多种关系
        Pair("孙女", "子") to "曾孙",
        Pair("孙女", "女") to "曾孙女",
        Pair("孙女", "父") to "儿子",
        Pair("孙女", "母") to "儿媳",
        Pair("孙女", "夫") to "孙女婿",

        // 外孙的多种关系
        Pair("外孙", "子") to "外曾孙",
        Pair("外孙", "女") to "外曾孙女",
        Pair("外孙", "父") to "女婿",
        Pair("外孙", "母") to "女儿",
        Pair("外孙", "妻") to "外孙媳",

        // 外孙女的多种关系
        Pair("外孙女", "子") to "外曾孙",
        Pair("外孙女", "女") to "外曾孙女",
        Pair("外孙女", "父") to "女婿",
        Pair("外孙女", "母") to "女儿",
        Pair("外孙女", "夫") to "外孙女婿",

        // 侄子的多种关系
        Pair("侄子", "子") to "侄孙",
        Pair("侄子", "女") to "侄孙女",
        Pair("侄子", "父") to "哥哥/弟弟",
        Pair("侄子", "母") to "嫂子/弟媳",

        // 侄女的多种关系
        Pair("侄女", "子") to "侄孙",
        Pair("侄女", "女") to "侄孙女",
        Pair("侄女", "父") to "哥哥/弟弟",
        Pair("侄女", "母") to "嫂子/弟媳",

        // 外甥的多种关系
        Pair("外甥", "子") to "外甥孙",
        Pair("外甥", "女") to "外甥孙女",
        Pair("外甥", "父") to "姐夫/妹夫",
        Pair("外甥", "母") to "姐姐/妹妹",

        // 外甥女的多种关系
        Pair("外甥女", "子") to "外甥孙",
        Pair("外甥女", "女") to "外甥孙女",
        Pair("外甥女", "父") to "姐夫/妹夫",
        Pair("外甥女", "母") to "姐姐/妹妹",

        // 嫂子的多种关系
        Pair("嫂子", "父") to "亲家公",
        Pair("嫂子", "母") to "亲家母",
        Pair("嫂子", "子") to "侄子",
        Pair("嫂子", "女") to "侄女",
        Pair("嫂子", "夫") to "哥哥",

        // 弟媳的多种关系
        Pair("弟媳", "父") to "亲家公",
        Pair("弟媳", "母") to "亲家母",
        Pair("弟媳", "子") to "侄子",
        Pair("弟媳", "女") to "侄女",
        Pair("弟媳", "夫") to "弟弟",

        // 姐夫的多种关系
        Pair("姐夫", "父") to "亲家公",
        Pair("姐夫", "母") to "亲家母",
        Pair("姐夫", "子") to "外甥",
        Pair("姐夫", "女") to "外甥女",
        Pair("姐夫", "妻") to "姐姐",

        // 妹夫的多种关系
        Pair("妹夫", "父") to "亲家公",
        Pair("妹夫", "母") to "亲家母",
        Pair("妹夫", "子") to "外甥",
        Pair("妹夫", "女") to "外甥女",
        Pair("妹夫", "妻") to "妹妹",

        // 儿媳的多种关系
        Pair("儿媳", "父") to "亲家公",
        Pair("儿媳", "母") to "亲家母",
        Pair("儿媳", "子") to "孙子",
        Pair("儿媳", "女") to "孙女",
        Pair("儿媳", "夫") to "儿子",

        // 女婿的多种关系
        Pair("女婿", "父") to "亲家公",
        Pair("女婿", "母") to "亲家母",
        Pair("女婿", "子") to "外孙",
        Pair("女婿", "女") to "外孙女",
        Pair("女婿", "妻") to "女儿",

        // 曾祖父的多种关系
        Pair("曾祖父", "子") to "爷爷/爷爷的兄弟",
        Pair("曾祖父", "女") to "奶奶/奶奶的姐妹",

        // 曾祖母的多种关系
        Pair("曾祖母", "子") to "爷爷/爷爷的兄弟",
        Pair("曾祖母", "女") to "奶奶/奶奶的姐妹",

        // 外曾祖父的多种关系
        Pair("外曾祖父", "子") to "外公/外公的兄弟",
        Pair("外曾祖父", "女") to "外婆/外婆的姐妹",

        // 外曾祖母的多种关系
        Pair("外曾祖母", "子") to "外公/外公的兄弟",
        Pair("外曾祖母", "女") to "外婆/外婆的姐妹",

        // 曾孙的多种关系
        Pair("曾孙", "子") to "玄孙",
        Pair("曾孙", "女") to "玄孙女",
        Pair("曾孙", "父") to "孙子",
        Pair("曾孙", "母") to "孙媳",

        // 曾孙女的多种关系
        Pair("曾孙女", "子") to "玄孙",
        Pair("曾孙女", "女") to "玄孙女",
        Pair("曾孙女", "父") to "孙子",
        Pair("曾孙女", "母") to "孙媳",

        // 外曾孙的多种关系
        Pair("外曾孙", "子") to "外玄孙",
        Pair("外曾孙", "女") to "外玄孙女",
        Pair("外曾孙", "父") to "外孙",
        Pair("外曾孙", "母") to "外孙媳",

        // 外曾孙女的多种关系
        Pair("外曾孙女", "子") to "外玄孙",
        Pair("外曾孙女", "女") to "外玄孙女",
        Pair("外曾孙女", "父") to "外孙",
        Pair("外曾孙女", "母") to "外孙媳",

        // 玄孙的多种关系
        Pair("玄孙", "子") to "来孙",
        Pair("玄孙", "女") to "来孙女",

        // 玄孙女的多种关系
        Pair("玄孙女", "子") to "来孙",
        Pair("玄孙女", "女") to "来孙女",

        // 外玄孙的多种关系
        Pair("外玄孙", "子") to "外来孙",
        Pair("外玄孙", "女") to "外来孙女",

        // 外玄孙女的多种关系
        Pair("外玄孙女", "子") to "外来孙",
        Pair("外玄孙女", "女") to "外来孙女"
    )

    // 逆向关系映射（用于逆向查询）
    private val reverseRelationshipRules = mapOf(
        "我" to "我",
        "妻子" to "丈夫",
        "丈夫" to "妻子",
        "哥哥" to "弟弟/妹妹",
        "弟弟" to "哥哥/姐姐",
        "姐姐" to "弟弟/妹妹",
        "妹妹" to "哥哥/姐姐",
        "嫂子" to "小叔子/小姑子",
        "弟媳" to "大伯子/大姑子",
        "姐夫" to "小舅子/小姨子",
        "妹夫" to "大舅子/大姨子"
    )

    /**
     * Order matters: views are bound first, then listeners are attached, then updateDisplay shows
     * whatever state this instance already holds. Calling updateDisplay before initViews would
     * touch the unset lateinit fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container, since the fragment attaches the returned
        // root itself.
        val view = inflater.inflate(R.layout.fragment_relationship_calculator, container, false)
        initViews(view)
        setupListeners(view)
        updateDisplay()
        return view
    }

    private fun initViews(view: View) {
        relationshipPath = view.findViewById(R.id.relationshipPath)
        resultText = view.findViewById(R.id.resultText)
    }

    /**
     * Each relation button passes one single-character step. These ten strings are the only values
     * that reach addRelation, and they are also the second half of every relationshipRules key.
     */
    private fun setupListeners(view: View) {
        view.findViewById<Button>(R.id.btnFather).setOnClickListener { addRelation("父") }
        view.findViewById<Button>(R.id.btnMother).setOnClickListener { addRelation("母") }
        view.findViewById<Button>(R.id.btnHusband).setOnClickListener { addRelation("夫") }
        view.findViewById<Button>(R.id.btnWife).setOnClickListener { addRelation("妻") }
        view.findViewById<Button>(R.id.btnSon).setOnClickListener { addRelation("子") }
        view.findViewById<Button>(R.id.btnDaughter).setOnClickListener { addRelation("女") }
        view.findViewById<Button>(R.id.btnBrother).setOnClickListener { addRelation("兄") }
        view.findViewById<Button>(R.id.btnYoungerBrother).setOnClickListener { addRelation("弟") }
        view.findViewById<Button>(R.id.btnSister).setOnClickListener { addRelation("姐") }
        view.findViewById<Button>(R.id.btnYoungerSister).setOnClickListener { addRelation("妹") }

        view.findViewById<Button>(R.id.btnClear).setOnClickListener { clearAll() }
        view.findViewById<Button>(R.id.btnBackspace).setOnClickListener { deleteLast() }
        view.findViewById<Button>(R.id.btnCalculate).setOnClickListener { calculate() }
        view.findViewById<Button>(R.id.btnReverse).setOnClickListener { reverseRelation() }
    }

    /**
     * Applies one step. It checks the spouse-gender rule and the generation limit, computes the
     * next generation, lineage and gender, then names the result from the rule table or the
     * algorithm. Any rejection leaves all state and pathList unchanged. Worked example from the
     * table: 父, 母, 夫, 子 goes 爸爸 (gen 1), 奶奶 (gen 2), 爷爷 (gen 2), then 伯父/叔叔/爸爸 (gen 1).
     */
    private fun addRelation(relation: String) {
        // 检查同性别约束
        if (relation in listOf("夫", "妻")) {
            // Gender here is read from the current term's name, not from the gender field. Terms
            // in neither list, such as 我, slash-joined results like 哥哥/弟弟/我 and generated names
            // like 父母辈父, come out UNKNOWN and let both 夫 and 妻 through.
            val currentGender = when (currentRelationship) {
                "丈夫", "侄子", "侄孙", "伯父", "公公", "儿子", "叔叔", "哥哥", "外公",
                "外孙", "女婿", "妹夫", "姐夫", "外甥", "姑父", "姨父", "孙子", "岳父",
                "弟弟", "曾孙", "来孙", "爷爷", "爸爸", "玄孙", "舅舅", "连襟", "亲家公",
                "伯祖父", "叔祖父", "大伯子", "外曾孙", "外来孙", "外玄孙", "外甥孙",
                "大舅子", "孙女婿", "小叔子", "小舅子", "曾祖父", "舅姥爷", "舅爷爷",
                "外孙女婿", "外曾祖父", "伯岳父", "叔岳父", "岳祖父", "舅岳父", "岳外祖父", "祖公公",
                "外祖公公" -> Gender.MALE

                "侄女", "伯母", "儿媳", "外婆", "女儿", "奶奶", "妈妈", "妯娌", "妹妹",
                "妻子", "姑妈", "姐姐", "姑姑", "姨妈", "婆婆", "婶婶", "嫂子", "孙女",
                "孙媳", "岳母", "弟媳", "舅妈", "舅嫂", "亲家母", "侄孙女",
                "外孙女", "外孙媳", "大姑子", "大姨子", "姑奶奶", "姑姥姥",
                "姨奶奶", "姨姥姥", "姑岳母", "外甥女", "姨岳母", "小姑子", "小姨子",
                "岳祖母", "曾孙女", "来孙女", "曾祖母", "玄孙女",
                "祖婆婆", "舅弟媳", "外曾孙女", "外来孙女", "外曾祖母",
                "外玄孙女", "外甥孙女", "外祖婆婆", "岳外祖母" -> Gender.FEMALE

                else -> Gender.UNKNOWN
            }

            // 如果用户选择了与当前关系性别冲突的关系，显示错误提示
            if ((currentGender == Gender.MALE && relation == "夫") ||
                (currentGender == Gender.FEMALE && relation == "妻")) {
                // Only the message is shown; nothing is recorded. The current term stays as it
                // was, and calculate brings it back to the result view.
                resultText.text = "不支持同性关系查询"
                return
            }
        }

        // 计算新的代数
        val newGeneration = when (relation) {
            "父" -> generation + 1
            "母" -> generation + 1
            "子" -> generation - 1
            "女" -> generation - 1
            else -> generation
        }

        // 限制超出范围的代数
        if (abs(newGeneration) > 5) {
            // The step is dropped rather than clamped. For example, from generation 5 another 父
            // gives 6, shows 老祖宗 and keeps generation at 5.
            resultText.text =
                if (newGeneration > 0) "老祖宗"
                else if (newGeneration < 0) "玄孙后代"
                else "帅哥/美女"
            return
        }

        // 新的血脉系别
        var newLineage = lineage
        when (relation) {
            "父" -> if (generation == 0) newLineage = Lineage.PATERNAL
            "母" -> if (generation == 0) newLineage = Lineage.MATERNAL
        }

        // 新的性别
        val newGender = when (relation) {
            "父" -> Gender.MALE
            "夫" -> Gender.MALE
            "兄" -> Gender.MALE
            "子" -> Gender.MALE
            "弟" -> Gender.MALE
            "母" -> Gender.FEMALE
            "妻" -> Gender.FEMALE
            "女" -> Gender.FEMALE
            "姐" -> Gender.FEMALE
            "妹" -> Gender.FEMALE
            else -> gender
        }

        // Keys are the current term plus the step character, so a slash-joined or generated term
        // has no entry and its next step always goes to the algorithm. For example, 父 then 子 gives
        // 哥哥/弟弟/我; a further 父 finds no key and generates 父母辈父 from generation 1, PATERNAL, MALE.
        val keyPair = Pair(currentRelationship, relation)
        val existingResult = relationshipRules[keyPair]

        // Both branches update the same fields in the same order; they differ only in where the
        // name comes from.
        if (existingResult != null) {
            // 使用现有规则
            pathList.add(relation)
            // The new term replaces the old one, so the next lookup keys on this result, not on
            // the path that led to it.
            currentRelationship = existingResult
            generation = newGeneration
            lineage = newLineage
            gender = newGender
            updateDisplay()
        } else {
            // 使用算法计算
            val generatedResult = generateRelationshipByAlgorithm(newGeneration, newLineage, newGender)
            pathList.add(relation)
            currentRelationship = generatedResult
            generation = newGeneration
            lineage = newLineage
            gender = newGender
            updateDisplay()
        }
    }

    /**
     * Builds a name from generation, lineage and gender alone when relationshipRules has no entry,
     * ignoring the current term. Generation 0 yields 帅哥/美女, so a spouse or sibling step from an
     * unmatched term gets that name; for example 父, 子, 兄 gives 爸爸, 哥哥/弟弟/我, then 帅哥/美女. Positive
     * and negative generations go to the elder and descendant branches below.
     */
    private fun generateRelationshipByAlgorithm(
        gen: Int,
        lin: Lineage,
        gend: Gender
    ): String {
        // 超出范围的处理
        if (abs(gen) > 5) {
            return if (gen > 0) "老祖宗"
            else if (gen < 0) "玄孙后代"
            else "帅哥/美女"
        }

        if (gen == 0) {
            return "帅哥/美女"
        }

        // 长辈：代数前缀 + 性别后缀
        if (gen > 0) {
            // Elders are built as prefix + gender suffix. For example, gen 3, MATERNAL, FEMALE
            // gives "外曾祖" + "母" = "外曾祖母", and gen 4, PATERNAL, MALE gives "高祖父". DIRECT lineage
            // uses the non-"外" forms from gen 2 up.
            val ascPrefix = when (gen) {
                // Gen 1 is the parents' generation whatever the lineage. For example, PATERNAL + MALE
                // gives "父母辈父" and MATERNAL + FEMALE gives "父母辈母".
                1 -> "父母辈"
                // Lineage here reflects only the latest climb from generation 0. 母, 子, 父, 父 passes
                // 妈妈 and 哥哥/弟弟/我, then the 父 at generation 0 resets lineage to PATERNAL, so the
                // last step yields 祖父, not 外祖父.
                2 -> if (lin == Lineage.MATERNAL) "外祖" else "祖"
                3 -> if (lin == Lineage.MATERNAL) "外曾祖" else "曾祖"
                4 -> if (lin == Lineage.MATERNAL) "外高祖" else "高祖"
                5 -> if (lin == Lineage.MATERNAL) "外天祖" else "天祖"
                else -> "老祖宗"
            }
            val genderSuffix = when (gend) {
                Gender.MALE -> "父"
                Gender.FEMALE -> "母"
                else -> ""
            }
            // Gen 5, MATERNAL, MALE gives 外天祖 + 父 = 外天祖父.
            return ascPrefix + genderSuffix
        }

        // 晚辈：血脉前缀 + 代数前缀 + 性别后缀
        if (gen < 0) {
            // Descendants are built as lineage prefix + depth prefix + gender suffix. For example,
            // gen -4, MATERNAL, FEMALE gives "外" + "玄" + "孙女" = "外玄孙女", and gen -3, DIRECT, MALE
            // gives "曾孙".
            val descPrefix = when (abs(gen)) {
                // Depth 2 has no depth prefix, so gen -2 gives plain 孙 or 孙女, with 外 in front for
                // MATERNAL.
                2 -> ""
                3 -> "曾"
                4 -> "玄"
                // Depth 5 uses 来; for example gen -5, DIRECT, FEMALE gives 来孙女.
                5 -> "来"
                else -> "后代"
            }
            // MATERNAL comes only from a 母 step taken at generation 0. For example, 母, 子, 子, 子
            // goes 妈妈, 哥哥/弟弟/我, 子女辈子, and then gen -2 MATERNAL MALE gives 外孙, because 子 steps keep
            // the lineage.
            val lineagePrefix = if (lin == Lineage.MATERNAL) "外" else ""
            val genderSuffix = when (gend) {
                Gender.MALE -> "孙"
                Gender.FEMALE -> "孙女"
                else -> "后代"
            }
            // Gen -1 is the children's generation whatever the lineage, named like gen 1. For
            // example, gen -1, MATERNAL, MALE gives "子女辈子", and gen -2, MATERNAL, MALE gives "外孙".
            return if (abs(gen) == 1) "子女辈" + when (gend) {
                Gender.MALE -> "子"
                Gender.FEMALE -> "女"
                else -> ""
            }
            else lineagePrefix + descPrefix + genderSuffix
        }

        return "亲戚"
    }

    /**
     * Resets every field to the same starting values the fragment begins with, then refreshes both
     * views.
     */
    private fun clearAll() {
        pathList.clear()
        currentRelationship = "我"
        generation = 0
        lineage = Lineage.DIRECT
        gender = Gender.UNKNOWN
        updateDisplay()
    }

    /**
     * Rebuilds state from scratch instead of undoing one step, because lineage and each table
     * lookup depend on the whole chain before them. Every step in pathList was accepted when
     * added, and replay applies the same rules in the same order. The result therefore matches
     * what addRelation produced for the shorter chain. An empty path returns at once, leaving any
     * shown message in place.
     */
    private fun deleteLast() {
        if (pathList.isEmpty()) return

        // Only the last step is dropped. The fields keep no history of earlier values, so
        // everything derived from the path is recomputed below.
        pathList.removeAt(pathList.size - 1)
        currentRelationship = "我"
        generation = 0
        lineage = Lineage.DIRECT
        gender = Gender.UNKNOWN

        for (relation in pathList) {
            addRelationSilently(relation)
        }
        updateDisplay()
    }

    /**
     * Repeats addRelation's state logic without the spouse-gender check or any display update. Any
     * change to the generation, lineage, gender or lookup rules in addRelation must be mirrored
     * here, or backspace will give terms that differ from forward entry.
     */
    private fun addRelationSilently(relation: String) {
        val newGeneration = when (relation) {
            "父" -> generation + 1
            "母" -> generation + 1
            "子" -> generation - 1
            "女" -> generation - 1
            else -> generation
        }

        if (abs(newGeneration) > 5) {
            currentRelationship =
                if (newGeneration > 0) "老祖宗"
                else if (newGeneration < 0) "玄孙后代"
                else "帅哥/美女"
            return
        }

        var newLineage = lineage
        when (relation) {
            "父" -> if (generation == 0) newLineage = Lineage.PATERNAL
            "母" -> if (generation == 0) newLineage = Lineage.MATERNAL
        }

        val newGender = when (relation) {
            "父" -> Gender.MALE
            "夫" -> Gender.MALE
            "兄" -> Gender.MALE
            "子" -> Gender.MALE
            "弟" -> Gender.MALE
            "母" -> Gender.FEMALE
            "妻" -> Gender.FEMALE
            "女" -> Gender.FEMALE
            "姐" -> Gender.FEMALE
            "妹" -> Gender.FEMALE
            else -> gender
        }

        val keyPair = Pair(currentRelationship, relation)
        val existingResult = relationshipRules[keyPair]

        if (existingResult != null) {
            currentRelationship = existingResult
        } else {
            currentRelationship = generateRelationshipByAlgorithm(newGeneration, newLineage, newGender)
        }

        generation = newGeneration
        lineage = newLineage
        gender = newGender
    }

    /**
     * The path reads as 我 followed by each recorded step, for example 我 → 父 → 母 after two steps.
     * The result view gets the current term, replacing any earlier message.
     */
    private fun updateDisplay() {
        if (pathList.isEmpty()) {
            relationshipPath.text = "我"
        } else {
            relationshipPath.text = "我 → ${pathList.joinToString(" → ")}"
        }
        resultText.text = currentRelationship
    }

    /**
     * Shows the stored term again. This is needed after a rejection message or a reverse result
     * has replaced it, since neither of those changes the state.
     */
    private fun calculate() {
        resultText.text = currentRelationship
    }

    /**
     * Uses only generation, except within my own generation, where the current term is looked up;
     * lineage and gender are ignored. The result goes to the result view only, so the next step or
     * calculate replaces it.
     */
    private fun reverseRelation() {
        // 基于代数计算的逆向关系
        val reverseResult = when {
            abs(generation) <= 5 -> {
                // At generation 0 the current term is looked up. 妻 gives 妻子 and reverses to 丈夫,
                // while 父, 子 leaves 哥哥/弟弟/我, which has no entry and shows 帅哥/美女.
                when {
                    // Negative generation means the other person is below me, so they address me
                    // by the matching elder term. For example, generation -2 gives "祖父母", and
                    // generation -5 gives "天祖父母".
                    generation < 0 -> when (-generation) {
                        1 -> "父母"
                        2 -> "祖父母"
                        3 -> "曾祖父母"
                        4 -> "高祖父母"
                        5 -> "天祖父母"
                        else -> "老祖宗"
                    }
                    // Positive generation means the other person is above me. Generation 1 gives
                    // "儿子/女儿"; further up it is depth prefix + "孙/孙女", for example generation 2
                    // gives "孙/孙女" and generation 3 gives "曾孙/孙女".
                    generation > 0 -> {
                        val descPrefix = when (generation) {
                            2 -> ""
                            3 -> "曾"
                            4 -> "玄"
                            5 -> "来"
                            else -> ""
                        }
                        // For example, generation 4 after 父, 父, 父, 父 gives 玄孙/孙女.
                        if (generation == 1) "儿子/女儿" else "${descPrefix}孙/孙女"
                    }
                    else -> {
                        // 基于当前关系的逆关系
                        reverseRelationshipRules[currentRelationship] ?: "帅哥/美女"
                    }
                }
            }
            generation > 0 -> "玄孙后代"
            generation < 0 -> "老祖宗"
            else -> "帅哥/美女"
        }

        resultText.text = "对方称呼我：$reverseResult"
    }
}
