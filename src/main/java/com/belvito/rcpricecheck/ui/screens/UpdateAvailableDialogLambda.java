package com.belvito.rcpricecheck.ui.screens;

import androidx.compose.foundation.layout.Arrangement$SpacedAligned;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowMeasurePolicy;
import androidx.compose.foundation.text.selection.SimpleLayoutKt;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.material3.CardKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.AbsoluteAlignment;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode$Companion$Constructor$1;
import androidx.compose.ui.text.SaversKt$$ExternalSyntheticLambda0;
import androidx.compose.ui.text.style.ResolvedTextDirection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable content shared by two call sites, chosen by {@code lambdaId}:
 * 0 draws a row of two text buttons unless {@code condition} is set,
 * 1 draws a text field selection handle.
 */
public final class UpdateAvailableDialogLambda implements Function2 {
    /**
     * Selects which body invoke runs; each constructor fixes it, 0 for the button row and 1 for
     * the selection handle.
     */
    public final byte lambdaId;
    public final boolean condition;
    public final Object first;
    public final Object second;

    /**
     * flags is not stored, and invoke always passes 7 instead.
     */
    public UpdateAvailableDialogLambda(boolean condition, ResolvedTextDirection direction,
            TextFieldSelectionManager manager, int flags) {
        lambdaId = 1;
        this.condition = condition;
        first = direction;
        second = manager;
    }

    /**
     * composerArg must be a ComposerImpl, and for id 0 changedArg must be an Integer.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        byte id = lambdaId;
        Unit unit = Unit.INSTANCE;
        Object secondValue = second;
        Object firstValue = first;
        boolean flag = condition;
        switch (id) {
            case 0:
                {
                    Function0 firstAction = (Function0) firstValue;
                    Function0 secondAction = (Function0) secondValue;
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    int changed = (Integer) changedArg;
                    // Bit 1 of changed and whether the low two bits equal 2 decide whether the
                    // body runs or the group is skipped.
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // A set condition still opens and closes a replace group, so the group
                        // structure matches on every recomposition.
                        if (!flag) {
                            // Each branch has its own group key, so Compose can tell the button
                            // row from the empty branch.
                            composer.startReplaceGroup(942004587);
                            // Buttons are spaced 4 dp apart and aligned to the top.
                            RowMeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(new Arrangement$SpacedAligned(4.0F,
                                    new SaversKt$$ExternalSyntheticLambda0((byte) 2)), Alignment$Companion.Top, composer, 6);
                            int keyHash = Long.hashCode(composer.compositeKeyHashCode);
                            PersistentCompositionLocalHashMap localMap = composer.currentCompositionLocalScope();
                            Modifier modifier = AbsoluteAlignment.materializeModifier(composer,
                                    Modifier$Companion.$$INSTANCE);
                            LayoutNode$Companion$Constructor$1 nodeConstructor = ComposeUiNode$Companion.Constructor;
                            composer.startReusableNode();
                            // A new node is created while inserting; otherwise the existing node
                            // is reused.
                            if (composer.inserting) {
                                composer.createNode(nodeConstructor);
                            } else {
                                composer.useNode();
                            }
                            // The node's measure policy, composition locals, key hash and modifier
                            // are set before the children are drawn.
                            Updater.set_impl(composer, measurePolicy, ComposeUiNode$Companion.SetMeasurePolicy);
                            Updater.set_impl(composer, localMap, ComposeUiNode$Companion.SetResolvedCompositionLocals);
                            Updater.init_impl(composer, keyHash, ComposeUiNode$Companion.SetCompositeKeyHash);
                            Updater.reconcile_impl(composer, ComposeUiNode$Companion.ApplyOnDeactivatedNodeAssertion);
                            Updater.set_impl(composer, modifier, ComposeUiNode$Companion.SetModifier);
                            // 805306368 and 510 are the changed and default masks passed to
                            // TextButton.
                            CardKt.TextButton(firstAction, null, false, null, null, null,
                                    AboutScreenKt._lambda$_1561567104, composer, 805306368, 510);
                            CardKt.TextButton(secondAction, null, false, null, null, null, AboutScreenKt.lambda$1951249207,
                                    composer, 805306368, 510);
                            // Closes the row node, which must happen before the enclosing group is
                            // closed.
                            composer.end(true);
                        } else {
                            composer.startReplaceGroup(938569694);
                        }
                        // Closes the replace group opened in whichever branch ran.
                        composer.end(false);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return unit;
                }
            default:
                {
                    ResolvedTextDirection direction = (ResolvedTextDirection) firstValue;
                    TextFieldSelectionManager manager = (TextFieldSelectionManager) secondValue;
                    ComposerImpl composer = (ComposerImpl) composerArg;
                    // flag is passed to the handle as its first argument.
                    SimpleLayoutKt.TextFieldSelectionHandle(flag, direction, manager, composer, Updater.updateChangedFlags(7));
                    return unit;
                }
        }
    }

    /**
     * The two actions are cast to Function0 on each invoke, so both must be Function0.
     */
    public UpdateAvailableDialogLambda(boolean condition, Function0 firstAction, Function0 secondAction) {
        lambdaId = 0;
        this.condition = condition;
        first = firstAction;
        second = secondAction;
    }
}
