// Stand-in for FancyShowCaseView's focus shapes.
package me.toptas.fancyshowcase

enum class FocusShape { CIRCLE, ROUNDED_RECTANGLE }
