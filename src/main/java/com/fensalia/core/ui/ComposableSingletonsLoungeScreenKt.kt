package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsLoungeScreenKt {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1506352287, false, ComposableSingletonsLoungeScreenKtClosure) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-786011109,
      false, ComposableSingletonsLoungeScreenKtClosure12) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(1103818500,
      false, ComposableSingletonsLoungeScreenKtClosure23) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1412034551,
      false, ComposableSingletonsLoungeScreenKtClosure34) as Function2<Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(-1835664770,
      false, ComposableSingletonsLoungeScreenKtClosure40) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-346762841, false,
      ComposableSingletonsLoungeScreenKtClosure41) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-1692134118,
      false, ComposableSingletonsLoungeScreenKtClosure42) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-752542845, false,
      ComposableSingletonsLoungeScreenKtClosure43) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      614525951, false, ComposableSingletonsLoungeScreenKtClosure44) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -667145453, false, ComposableSingletonsLoungeScreenKtClosure2) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_11: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      1929454498, false, ComposableSingletonsLoungeScreenKtClosure3) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_12: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
      -106679911, false, ComposableSingletonsLoungeScreenKtClosure4) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_13: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2048693664, false, ComposableSingletonsLoungeScreenKtClosure5) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1262600580, false, ComposableSingletonsLoungeScreenKtClosure6) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(2023646971,
      false, ComposableSingletonsLoungeScreenKtClosure7) as Function2<Composer, Int, Unit>

  internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(-1682721518,
      false, ComposableSingletonsLoungeScreenKtClosure8) as Function2<Composer, Int, Unit>

  internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(-1474109061,
      false, ComposableSingletonsLoungeScreenKtClosure9) as Function2<Composer, Int, Unit>

  internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      910397664, false, ComposableSingletonsLoungeScreenKtClosure10) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -877472158, false, ComposableSingletonsLoungeScreenKtClosure11) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(487748456, false,
      ComposableSingletonsLoungeScreenKtClosure13) as Function2<Composer, Int, Unit>

  internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1992205951, false, ComposableSingletonsLoungeScreenKtClosure14) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      204336129, false, ComposableSingletonsLoungeScreenKtClosure15) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(-1831475642,
      false, ComposableSingletonsLoungeScreenKtClosure16) as Function2<Composer, Int, Unit>

  internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(1569556743,
      false, ComposableSingletonsLoungeScreenKtClosure17) as Function2<Composer, Int, Unit>

  internal val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2076955303, false, ComposableSingletonsLoungeScreenKtClosure18) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_26: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -423393247, false, ComposableSingletonsLoungeScreenKtClosure19) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1155950369, false, ComposableSingletonsLoungeScreenKtClosure20) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      874411368, false, ComposableSingletonsLoungeScreenKtClosure21) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1971997599, false, ComposableSingletonsLoungeScreenKtClosure22) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-261140608,
      false, ComposableSingletonsLoungeScreenKtClosure24) as Function2<Composer, Int, Unit>

  internal val lambda_31: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      288697752, false, ComposableSingletonsLoungeScreenKtClosure25) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_32: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1677991766, false, ComposableSingletonsLoungeScreenKtClosure26) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(1418526513,
      false, ComposableSingletonsLoungeScreenKtClosure27) as Function2<Composer, Int, Unit>

  internal val lambda_34: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1710048495, false, ComposableSingletonsLoungeScreenKtClosure28) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_35: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -1727920216, false, ComposableSingletonsLoungeScreenKtClosure29) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(1712873928,
      false, ComposableSingletonsLoungeScreenKtClosure30) as Function2<Composer, Int, Unit>

  internal val lambda_37: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1180236859, false, ComposableSingletonsLoungeScreenKtClosure31) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      1651593209, false, ComposableSingletonsLoungeScreenKtClosure32) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_39: Function2<Composer, Int, Unit> = composableLambdaInstance(-1103747884,
      false, ComposableSingletonsLoungeScreenKtClosure33) as Function2<Composer, Int, Unit>

  internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(-868069709,
      false, ComposableSingletonsLoungeScreenKtClosure35) as Function2<Composer, Int, Unit>

  internal val lambda_41: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      2042973362, false, ComposableSingletonsLoungeScreenKtClosure36) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_42: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      -250107664, false, ComposableSingletonsLoungeScreenKtClosure37) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(1861923595,
      false, ComposableSingletonsLoungeScreenKtClosure38) as Function2<Composer, Int, Unit>

  internal val lambda_44: Function2<Composer, Int, Unit> = composableLambdaInstance(715383082, false,
      ComposableSingletonsLoungeScreenKtClosure39) as Function2<Composer, Int, Unit>
}
