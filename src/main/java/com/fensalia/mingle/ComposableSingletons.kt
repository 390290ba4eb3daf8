package com.fensalia.mingle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas shared by the Mingle screens.
object `ComposableSingletons$MingleScreensKt` {
   @JvmField
   var lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2119702679,
      false, `ComposableSingletons$MingleScreensKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-389408777,
      false, `ComposableSingletons$MingleScreensKt$12`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-679467872,
      false, `ComposableSingletons$MingleScreensKt$23`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(1743443471,
      false, `ComposableSingletons$MingleScreensKt$34`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(-1367587732,
      false, `ComposableSingletons$MingleScreensKt$45`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(2114686342,
      false, `ComposableSingletons$MingleScreensKt$56`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(1710938275,
      false, `ComposableSingletons$MingleScreensKt$57`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(418662983,
      false, `ComposableSingletons$MingleScreensKt$58`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(14914916,
      false, `ComposableSingletons$MingleScreensKt$59`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(-1277360376,
      false, `ComposableSingletons$MingleScreensKt$2`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-1681108443,
      false, `ComposableSingletons$MingleScreensKt$3`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(1321583561,
      false, `ComposableSingletons$MingleScreensKt$4`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(917835494,
      false, `ComposableSingletons$MingleScreensKt$5`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2114347285,
      false, `ComposableSingletons$MingleScreensKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(280076326,
      false, `ComposableSingletons$MingleScreensKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_16: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2040340727,
      false, `ComposableSingletons$MingleScreensKt$8`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_17: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2129951055,
      false, `ComposableSingletons$MingleScreensKt$9`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(695070609,
      false, `ComposableSingletons$MingleScreensKt$10`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(769589437,
      false, `ComposableSingletons$MingleScreensKt$11`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(62992831,
      false, `ComposableSingletons$MingleScreensKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(1916246495,
      false, `ComposableSingletons$MingleScreensKt$14`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1051291951,
      false, `ComposableSingletons$MingleScreensKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1382695325,
      false, `ComposableSingletons$MingleScreensKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-64710191,
      false, `ComposableSingletons$MingleScreensKt$17`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-200033679,
      false, `ComposableSingletons$MingleScreensKt$18`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1279916112,
      false, `ComposableSingletons$MingleScreensKt$19`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1282019245,
      false, `ComposableSingletons$MingleScreensKt$20`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2073802378,
      false, `ComposableSingletons$MingleScreensKt$21`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(475427033,
      false, `ComposableSingletons$MingleScreensKt$22`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_30: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1039646091,
      false, `ComposableSingletons$MingleScreensKt$24`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_31: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(454874441,
      false, `ComposableSingletons$MingleScreensKt$25`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(470455332,
      false, `ComposableSingletons$MingleScreensKt$26`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(178069507,
      false, `ComposableSingletons$MingleScreensKt$27`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(-1294443693,
      false, `ComposableSingletons$MingleScreensKt$28`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(2005318794,
      false, `ComposableSingletons$MingleScreensKt$29`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(-1324085685,
      false, `ComposableSingletons$MingleScreensKt$30`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_37: Function2<Composer, Int, Unit> = composableLambdaInstance(776431640,
      false, `ComposableSingletons$MingleScreensKt$31`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_38: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1855120495,
      false, `ComposableSingletons$MingleScreensKt$32`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_39: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1094090580,
      false, `ComposableSingletons$MingleScreensKt$33`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_40: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1284530736,
      false, `ComposableSingletons$MingleScreensKt$35`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_41: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1393246109,
      false, `ComposableSingletons$MingleScreensKt$36`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_42: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1432276500,
      false, `ComposableSingletons$MingleScreensKt$37`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_43: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-668644381,
      false, `ComposableSingletons$MingleScreensKt$38`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_44: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1873952376,
      false, `ComposableSingletons$MingleScreensKt$39`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_45: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2116651228,
      false, `ComposableSingletons$MingleScreensKt$40`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_46: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2083478579,
      false, `ComposableSingletons$MingleScreensKt$41`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
   @JvmField
   var lambda_47: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(915047974,
      false, `ComposableSingletons$MingleScreensKt$42`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(227827040,
      false, `ComposableSingletons$MingleScreensKt$43`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_49: Function2<Composer, Int, Unit> = composableLambdaInstance(-536515959,
      false, `ComposableSingletons$MingleScreensKt$44`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_50: Function2<Composer, Int, Unit> = composableLambdaInstance(809238248,
      false, `ComposableSingletons$MingleScreensKt$46`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(-2139974841,
      false, `ComposableSingletons$MingleScreensKt$47`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_52: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(61631652,
      false, `ComposableSingletons$MingleScreensKt$48`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_53: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-818698142,
      false, `ComposableSingletons$MingleScreensKt$49`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_54: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1225340663,
      false, `ComposableSingletons$MingleScreensKt$50`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_55: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1217447996,
      false, `ComposableSingletons$MingleScreensKt$51`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_56: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-793636396,
      false, `ComposableSingletons$MingleScreensKt$52`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_57: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1853967958,
      false, `ComposableSingletons$MingleScreensKt$53`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>
   @JvmField
   var lambda_58: Function2<Composer, Int, Unit> = composableLambdaInstance(1487991323,
      false, `ComposableSingletons$MingleScreensKt$54`.INSTANCE) as Function2<Composer, Int, Unit>
   @JvmField
   var lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(664309852,
      false, `ComposableSingletons$MingleScreensKt$55`.INSTANCE) as Function2<Composer, Int, Unit>

   fun `getLambda_1$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_1
   }

   fun `getLambda_10$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_10
   }

   fun `getLambda_11$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_11
   }

   fun `getLambda_12$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_12
   }

   fun `getLambda_13$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_13
   }

   fun `getLambda_14$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_14
   }

   fun `getLambda_15$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_15
   }

   fun `getLambda_16$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_16
   }

   fun `getLambda_17$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_17
   }

   fun `getLambda_18$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_18
   }

   fun `getLambda_19$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_19
   }

   fun `getLambda_2$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_2
   }

   fun `getLambda_20$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_20
   }

   fun `getLambda_21$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_21
   }

   fun `getLambda_22$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_22
   }

   fun `getLambda_23$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_23
   }

   fun `getLambda_24$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_24
   }

   fun `getLambda_25$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_25
   }

   fun `getLambda_26$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_26
   }

   fun `getLambda_27$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_27
   }

   fun `getLambda_28$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_28
   }

   fun `getLambda_29$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_29
   }

   fun `getLambda_3$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_3
   }

   fun `getLambda_30$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_30
   }

   fun `getLambda_31$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_31
   }

   fun `getLambda_32$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_32
   }

   fun `getLambda_33$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_33
   }

   fun `getLambda_34$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_34
   }

   fun `getLambda_35$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_35
   }

   fun `getLambda_36$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_36
   }

   fun `getLambda_37$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_37
   }

   fun `getLambda_38$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_38
   }

   fun `getLambda_39$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_39
   }

   fun `getLambda_4$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_4
   }

   fun `getLambda_40$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_40
   }

   fun `getLambda_41$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_41
   }

   fun `getLambda_42$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_42
   }

   fun `getLambda_43$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_43
   }

   fun `getLambda_44$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_44
   }

   fun `getLambda_45$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_45
   }

   fun `getLambda_46$mingle_release`(): Function3<LazyItemScope, Composer, Int, Unit> {
      return lambda_46
   }

   fun `getLambda_47$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_47
   }

   fun `getLambda_48$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_48
   }

   fun `getLambda_49$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_49
   }

   fun `getLambda_5$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_5
   }

   fun `getLambda_50$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_50
   }

   fun `getLambda_51$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_51
   }

   fun `getLambda_52$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_52
   }

   fun `getLambda_53$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_53
   }

   fun `getLambda_54$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_54
   }

   fun `getLambda_55$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_55
   }

   fun `getLambda_56$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_56
   }

   fun `getLambda_57$mingle_release`(): Function3<RowScope, Composer, Int, Unit> {
      return lambda_57
   }

   fun `getLambda_58$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_58
   }

   fun `getLambda_59$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_59
   }

   fun `getLambda_6$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_6
   }

   fun `getLambda_7$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_7
   }

   fun `getLambda_8$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_8
   }

   fun `getLambda_9$mingle_release`(): Function2<Composer, Int, Unit> {
      return lambda_9
   }
}
