package com.brileria.jsq

/**
 * 长度转换：各单位换算为米
 */
class LengthConverterFragment : UnitConverterFragment(
    R.layout.fragment_length_converter,
    arrayOf("毫米", "厘米", "分米", "米", "千米", "英寸", "英尺", "码", "英里", "海里", "寸", "尺", "丈", "里"),
    doubleArrayOf(0.001, 0.01, 0.1, 1.0, 1000.0, 0.0254, 0.3048, 0.9144, 1609.344, 1852.0,
        1.0 / 30, 1.0 / 3, 10.0 / 3, 500.0),
    defaultFrom = 3,
    defaultTo = 6
)
