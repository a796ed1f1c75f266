/*
 * Draws one row of the search history grid: a history icon, the entry text taken from $items by
 * grid index, and a remove button. The boxed Function4 entry point passes its arguments to the int
 * overload, which uses the changed flags to decide whether the row can be skipped. Otherwise it
 * remembers two click callbacks, SearchHistoryItemClick for the whole row and
 * SearchHistoryRemoveClick for the close button, and rebuilds each only when its inputs change. It
 * then emits a Row layout node holding the icon, the weighted text and a centered Box around the
 * close icon, and closes every group and node in the reverse order of opening.
 */
package com.dallevan.app.ui.search;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.rounded.HistoryKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusManager;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.unit.Dp;

import com.dallevan.app.ui.theme.ColorKt;
import com.dallevan.app.ui.theme.MangoDimens;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

// Item content for the search history entries in SearchScreen's lazy grid.
public final class SearchHistoryItemContent
        implements Function4<LazyGridItemScope, Integer, Composer, Integer, Unit> {
    /**
     * These references are captured once per grid setup and shared by every row. $items is indexed
     * per row, and the other four feed the click callbacks built below.
     */
    private final List<String> $items;
    private final MutableState<String> $query;
    private final SearchViewModel $viewModel;
    private final SoftwareKeyboardController $keyboard;
    private final FocusManager $focusManager;

    /**
     * Stores the references as given, without copying, so later changes to $items or $query are
     * seen by the rows.
     */
    public SearchHistoryItemContent(List<String> $items, MutableState<String> $query, SearchViewModel $viewModel,
            SoftwareKeyboardController $keyboard, FocusManager $focusManager) {
        this.$items = $items;
        this.$query = $query;
        this.$viewModel = $viewModel;
        this.$keyboard = $keyboard;
        this.$focusManager = $focusManager;
    }

    /**
     * Unboxes index and changed for the int overload, so a null Integer here throws
     * NullPointerException before anything is drawn.
     */
    @Override
    public Unit invoke(LazyGridItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq");
        int dirty;
        // When bits 0x6 of changed are clear, the caller gave no state for scope, so the composer
        // is asked: 4 marks it changed, 2 marks it the same.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // The index slot works the same way in bits 0x30: 32 means the index changed, 16 means it
        // is unchanged.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips only when bits 0x2, 0x10 and 0x80 are set and bit 0x1 is clear. For example,
        // changed 0x80 with scope and index both unchanged gives dirty 0x92 (146), so a skipping
        // composer jumps to the group end. With changed 0, dirty is at most 0x12 and the row is
        // always redrawn.
        if ((dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(699646206, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)");
            }
            // index must lie within $items, or List.get throws IndexOutOfBoundsException. q is the
            // history text shown and acted on by this row.
            String q = $items.get(index);
            composer.startReplaceGroup(-1341490351);
            // The row fills the grid cell's width, and its height is the shared touch-target size,
            // so the whole row is tappable.
            Modifier rowModifier = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0F,
                    1, null), MangoDimens.INSTANCE.getTouchTarget_D9Ej5fM());
            composer.startReplaceGroup(372370515);
            // Uses | rather than ||, so every changed check runs on each pass and the remembered
            // slots are read and updated in a fixed order.
            boolean invalid = composer.changed($query) | composer.changedInstance($viewModel)
                    | composer.changed($keyboard) | composer.changedInstance($focusManager)
                    | composer.changed(q);
            Object remembered = composer.rememberedValue();
            // Rebuilds the row click when any input changed or on first composition, when the slot
            // still holds the Empty marker. Otherwise the earlier instance is reused.
            if (invalid || remembered == Composer.Companion_2.getEmpty()) {
                remembered = new SearchHistoryItemClick(q, $viewModel, $keyboard, $focusManager, $query);
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            composer.endReplaceGroup();
            // The remembered onClick is attached to the full-width row, so tapping anywhere except
            // the close button hits it.
            Modifier clickableRow = ClickableKt.clickable_XHw0xAI$default(rowModifier, false, null, null, onClick, 7,
                    null);
            Alignment.Vertical alignment = Alignment.Companion_2.getCenterVertically();
            ComposerKt.sourceInformationMarkerStart(composer, 693286680,
                    "CC(Row)P(2,1,3)98@4939L58,99@5002L130:Row.kt#2w3rfo");
            // Children are packed from the start and centered vertically within the touch-target
            // height.
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), alignment,
                    composer, 48);
            ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
                    "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh");
            // The key hash, the composition locals and the materialized modifier are all read
            // before the node is opened, because they are written into it below.
            int rowKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap rowLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier rowMaterialized = ComposedModifierKt.materializeModifier(composer, clickableRow);
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -692256719,
                    "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp");
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            // On first insertion a new layout node is created. On recomposition the existing node
            // is reused and only its properties are updated.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Composer rowUpdater = Updater.constructor_impl(composer);
            Updater.set_impl_2(rowUpdater, rowMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(rowUpdater, rowLocalMap,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Function2 setRowKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
            // The key hash is cached in a remembered slot, so it is applied to the node only when
            // inserting or when its value differs from the stored one.
            if (rowUpdater.getInserting()
                    || !Intrinsics.areEqual(rowUpdater.rememberedValue(), Integer.valueOf(rowKeyHash))) {
                rowUpdater.updateRememberedValue(rowKeyHash);
                rowUpdater.apply(rowKeyHash, setRowKeyHash);
            }
            Updater.set_impl_2(rowUpdater, rowMaterialized, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, -407918630, "C100@5047L9:Row.kt#2w3rfo");
            RowScope rowScope = RowScopeInstance.INSTANCE;
            ImageVector history = HistoryKt.getHistory(Icons.Rounded.INSTANCE);
            long textSecondary = ColorKt.getTextSecondary();
            // The history icon has no content description. Its 14dp end padding separates it from
            // the text.
            IconKt.Icon_ww6aTOc(history, null,
                    PaddingKt.padding_qDBjuR0$default(Modifier.Companion_2, 0.0F, 0.0F,
                    Dp.constructor_impl(14), 0.0F, 11, null), textSecondary, composer, 3504, 0);
            long textPrimary = ColorKt.getTextPrimary();
            TextStyle bodyLarge = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getBodyLarge();
            // Weight 1 lets the text take all width left between the icon and the fixed-size
            // remove button.
            Modifier textModifier = RowScope.weight$default(rowScope, Modifier.Companion_2, 1.0F, false, 2, null);
            TextKt.Text__4IGK_g(q, textModifier, textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0,
                    null, bodyLarge, composer, 384, 3072, 57336);
            // The remove target is a square with the touch-target size on each side, so it stays
            // easy to hit even though the icon inside is smaller.
            Modifier removeModifier = SizeKt.size_3ABfNKs(Modifier.Companion_2,
                    MangoDimens.INSTANCE.getTouchTarget_D9Ej5fM());
            composer.startReplaceGroup(1943216031);
            // The remove callback depends only on $viewModel and q, so a change to $query,
            // $keyboard or $focusManager leaves it in place.
            boolean removeInvalid = composer.changedInstance($viewModel) | composer.changed(q);
            Object rememberedRemove = composer.rememberedValue();
            if (removeInvalid || rememberedRemove == Composer.Companion_2.getEmpty()) {
                rememberedRemove = new SearchHistoryRemoveClick($viewModel, q);
                composer.updateRememberedValue(rememberedRemove);
            }
            Function0 onRemove = (Function0) rememberedRemove;
            composer.endReplaceGroup();
            Modifier clickableRemove = ClickableKt.clickable_XHw0xAI$default(removeModifier, false, null, null,
                    onRemove, 7, null);
            // The Box centers the close icon inside the square remove target.
            Alignment center = Alignment.Companion_2.getCenter();
            ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo");
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false);
            ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
                    "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh");
            int boxKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap boxLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier boxMaterialized = ComposedModifierKt.materializeModifier(composer, clickableRemove);
            Function0<ComposeUiNode> boxConstructor = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -692256719,
                    "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp");
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // Same node handling as the row: created on insertion, reused otherwise.
            if (composer.getInserting()) {
                composer.createNode(boxConstructor);
            } else {
                composer.useNode();
            }
            Composer boxUpdater = Updater.constructor_impl(composer);
            Updater.set_impl_2(boxUpdater, boxMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(boxUpdater, boxLocalMap,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Function2 setBoxKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
            // As for the row, the key hash is re-applied only when inserting or when it has
            // changed.
            if (boxUpdater.getInserting()
                    || !Intrinsics.areEqual(boxUpdater.rememberedValue(), Integer.valueOf(boxKeyHash))) {
                boxUpdater.updateRememberedValue(boxKeyHash);
                boxUpdater.apply(boxKeyHash, setBoxKeyHash);
            }
            Updater.set_impl_2(boxUpdater, boxMaterialized, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo");
            ImageVector close = CloseKt.getClose(Icons.Filled.INSTANCE);
            // Names the entry being removed; for q = "cats" the description is "Remove cats", so
            // each row's button is announced distinctly.
            String removeDescription = "Remove " + q;
            long closeTint = ColorKt.getTextSecondary();
            // The 18dp icon sits centered in the larger touch-target box.
            IconKt.Icon_ww6aTOc(close, removeDescription,
                    SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(18)), closeTint,
                    composer, 3456, 0);
            // The ends mirror the starts in reverse: Box content, Box node, its node and layout
            // markers, Box, then Row content, Row node, and the Row's markers. Changing this order
            // would unbalance the composer's groups.
            ComposerKt.sourceInformationMarkerEnd(composer);
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Closes the replace group opened for this row before the layout was built.
            composer.endReplaceGroup();
            // Ends the trace event begun at the start of this pass, but only when a trace is
            // running.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
