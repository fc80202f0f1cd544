package com.brileria.jsq

/**
 * 面积转换：各单位换算为平方米
 */
class AreaConverterFragment : UnitConverterFragment(
    R.layout.fragment_area_converter,
    arrayOf("平方毫米", "平方厘米", "平方分米", "平方米", "公顷", "平方千米", "平方英寸", "平方英尺",
        "平方码", "英亩", "平方英里", "亩", "分(市制)"),
    doubleArrayOf(1e-6, 1e-4, 0.01, 1.0, 10000.0, 1e6, 0.00064516, 0.09290304,
        0.83612736, 4046.8564224, 2589988.110336, 10000.0 / 15, 10000.0 / 150),
    defaultFrom = 3,
    defaultTo = 11
)
