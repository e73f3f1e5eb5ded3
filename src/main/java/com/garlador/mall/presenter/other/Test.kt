/*
 * Declares an empty class Test with no members or behavior.
 */
package com.garlador.mall.presenter.other

class Test
