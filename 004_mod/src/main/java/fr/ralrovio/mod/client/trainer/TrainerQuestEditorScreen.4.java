package fr.ralrovio.mod.client.trainer;

import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final EditorData data;
    private final List<FieldBinding> fields = new ArrayList<>();
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PreviewLine> previews = new ArrayList<>();
    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    private int selectedQuestIndex = -1;
    private int questPage;
    private int editorPage;
    private int listPage;
    private String activeListKey = "";
    private String activeSelectKey = "";
    private boolean editingPositions;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int rewardVisualIndex;
    private int selectPage;
    private class_342 listAddField;
    private int editorScroll;
    private int editorViewportX;
    private int editorViewportY;
    private int editorViewportWidth;
    private int editorViewportHeight;
    private int editorContentHeight;
    private boolean draggingEditorScrollbar;
    private String status;

    /**
     * Called whenever a sub-editor replaces the field list, so stale bounds never let wheel or
     * scrollbar input act on the hidden fields.
     */
    private void clearEditorViewport() {
        this.editorViewportX = 0;
        this.editorViewportY = 0;
        this.editorViewportWidth = 0;
        this.editorViewportHeight = 0;
        this.editorContentHeight = 0;
        this.editorScroll = 0;
        this.draggingEditorScrollbar = false;
    }

    private int editorContentHeight(List<EditValue> values) {
        int height = 0;
        for (EditValue value : values) {
            // Row heights must match the ones used in addEditor (19 for section headers, 24 for
            // fields), or scrolling will stop short or overshoot.
            height += value.section() ? 19 : 24;
        }
        return height;
    }

    private int maxEditorScroll() {
        // Zero when the content fits, which hides the scrollbar and pins editorScroll to 0.
        return Math.max(0, this.editorContentHeight - this.editorViewportHeight);
    }

    private boolean isMouseOverEditor(double mouseX, double mouseY) {
        // A zero width means the field viewport was cleared for a sub-editor, so no point counts
        // as over the editor.
        return this.editorViewportWidth > 0
                && mouseX >= this.editorViewportX
                && mouseX <= this.editorViewportX + this.editorViewportWidth
                && mouseY >= this.editorViewportY
                && mouseY <= this.editorViewportY + this.editorViewportHeight;
    }

    private boolean isMouseOverEditorScrollbar(double mouseX, double mouseY) {
        // The hit zone reaches a few pixels past the drawn 4 px track to make it easier to grab.
        return this.maxEditorScroll() > 0
                && mouseX >= this.editorViewportX + this.editorViewportWidth - 12
                && mouseX <= this.editorViewportX + this.editorViewportWidth + 2
                && mouseY >= this.editorViewportY
                && mouseY <= this.editorViewportY + this.editorViewportHeight;
    }

    private void updateEditorScrollFromMouse(double mouseY) {
        int maxScroll = this.maxEditorScroll();
        if (maxScroll <= 0) {
            this.editorScroll = 0;
            return;
        }
        int trackHeight = Math.max(1, this.editorViewportHeight - 4);
        // Thumb height is proportional to the visible fraction of the content, but never under 18
        // px so it stays grabbable. Example: viewport 200, content 800, track 196 gives
        // 196*200/800 = 49.
        int thumbHeight = Math.max(18, trackHeight * this.editorViewportHeight / Math.max(this.editorViewportHeight, this.editorContentHeight));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // Centers the thumb on the cursor, so a click maps the thumb's middle to the mouse and not
        // its top edge; thumbTravel is at least 1 to avoid dividing by zero when the thumb fills
        // the track.
        double relative = (mouseY - (this.editorViewportY + 2) - thumbHeight / 2.0D) / thumbTravel;
        // Clamped to [0, maxScroll] because dragging past either end of the track gives a ratio
        // below 0 or above 1.
        this.editorScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(relative * maxScroll)));
    }

    private void drawEditorScrollbar(class_332 context) {
        // No scrollbar while a select or list sub-editor is open, since those views clear or
        // ignore the field viewport.
        if (this.maxEditorScroll() <= 0 || this.editorViewportWidth <= 0 || !this.activeSelectKey.isBlank() || !this.activeListKey.isBlank()) {
            return;
        }
        int trackX = this.editorViewportX + this.editorViewportWidth - 7;
        int trackY = this.editorViewportY + 2;
        int trackHeight = this.editorViewportHeight - 4;
        context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x66000000);

        // Must use the same thumb formula as updateEditorScrollFromMouse, otherwise the drawn
        // thumb and the drag mapping disagree.
        int thumbHeight = Math.max(18, trackHeight * this.editorViewportHeight / Math.max(this.editorViewportHeight, this.editorContentHeight));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // Safe to divide here because the early return guarantees maxEditorScroll() is positive.
        int thumbY = trackY + Math.round(thumbTravel * ((float) this.editorScroll / this.maxEditorScroll()));
        int thumbColor = this.draggingEditorScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
        context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
        context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
    }

    /**
     * Closes every open sub-editor and resets all paging before changing the selection, so no
     * list, select or position view from the previous row stays attached to the new one.
     */
    private void selectTreeRow(TreeRow row) {
        this.activeListKey = "";
        this.activeSelectKey = "";
        this.editingPositions = false;
        this.activeRewardVisualsKey = "";
        this.positionIndex = 0;
        this.listPage = 0;
        this.selectPage = 0;
        this.editorScroll = 0;
        this.selectedScope = row.type();
        this.selectedCategoryId = row.categoryId();
        this.selectedSubcategoryId = row.subcategoryId();
        this.selectedQuestIndex = row.questIndex();
        this.editorPage = 0;
        // Runs last so it can correct the scope, ids and index just assigned if the row no longer
        // resolves.
        this.ensureSelection();
    }

    private boolean isSelectedTreeRow(TreeRow row) {
        return row.type().equals(this.selectedScope)
                && row.categoryId().equals(this.selectedCategoryId)
                && row.subcategoryId().equals(this.selectedSubcategoryId)
                && row.questIndex() == this.selectedQuestIndex;
    }

    /**
     * After each move the selection is pointed at the moved element in its new place, so the
     * editor keeps showing what was dragged.
     */
    private void moveTreeRow(TreeRow source, TreeRow target) {
        if ("category".equals(source.type())) {
            moveCategory(source.categoryId(), target.categoryId());
            this.selectedScope = "category";
            this.selectedCategoryId = source.categoryId();
            this.selectedSubcategoryId = "";
            this.selectedQuestIndex = -1;
            this.status = "Categorie deplacee.";
            return;
        }
        if ("subcategory".equals(source.type())) {
            // Both branches yield target.categoryId(), so a subcategory dropped on any row goes to
            // that row's category.
            String targetCategory = "category".equals(target.type()) ? target.categoryId() : target.categoryId();
            // An empty target subcategory is passed when the drop lands on a category row rather
            // than a subcategory row.
            String targetSubcategory = "subcategory".equals(target.type()) ? target.subcategoryId() : "";
            moveSubcategory(source.categoryId(), source.subcategoryId(), targetCategory, targetSubcategory);
            this.selectedScope = "subcategory";
            this.selectedCategoryId = targetCategory;
            this.selectedSubcategoryId = source.subcategoryId();
            this.selectedQuestIndex = -1;
            this.status = "Sous-categorie deplacee.";
            return;
        }
        if ("quest".equals(source.type())) {
            String targetCategory = target.categoryId();
            String targetSubcategory = "category".equals(target.type()) ? "" : target.subcategoryId();
            if (targetSubcategory.isBlank()) {
                // Dropped on a category: fall back to its first subcategory
                Category category = this.data.categories.get(targetCategory);
                // If the category has no subcategories the quest target stays blank, and it is
                // moveQuest that receives that empty id.
                targetSubcategory = category == null || category.subcategories.isEmpty() ? "" : category.subcategories.keySet().iterator().next();
            }
            // Integer.MAX_VALUE asks moveQuest to append when the drop is not on a specific quest;
            // the actual resulting index comes back from moveQuest and is used for the selection.
            int targetIndex = "quest".equals(target.type()) ? target.questIndex() : Integer.MAX_VALUE;
            int movedIndex = moveQuest(source.categoryId(), source.subcategoryId(), source.questIndex(), targetCategory, targetSubcategory, targetIndex);
            this.selectedScope = "quest";
            this.selectedCategoryId = targetCategory;
            this.selectedSubcategoryId = targetSubcategory;
            this.selectedQuestIndex = movedIndex;
            this.status = "Quete deplacee.";
        }
    }

    /**
     * Shows one page of five entries as buttons, with the rows 22 px apart and the pager 110 px
     * below the top (5 * 22).
     */
    private void addColumn(String title, int x, int y, int width, List<String> keys, int page, String selected, Consumer<String> select, Consumer<Integer> setPage) {
        this.labels.add(new LabelLine(title, x, y - 17, 0xFFEFCF5E));
        int start = page * 5;
        for (int index = 0; index < 5; index++) {
            int keyIndex = start + index;
            if (keyIndex >= keys.size()) {
                break;
            }
            String key = keys.get(keyIndex);
            String display = displayForKey(key);
            String prefix = key.equals(selected) ? "> " : "";
            class_2561 text = class_2561.method_43470(prefix + trim(display, width - 12));
            if (key.equals(selected)) {
                text = text.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(text, button -> select.accept(key)).method_46434(x, y + index * 22, width, 18).method_46431());
        }
        // At least one page so an empty column still shows "1/1" and both arrows are disabled.
        int totalPages = Math.max(1, (int) Math.ceil(keys.size() / 5.0D));
        // field_22763 is the button's active flag, so the arrow is greyed out at the first page.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> setPage.accept(Math.max(0, page - 1))).method_46434(x, y + 110, 22, 18).method_46431()).field_22763 = page > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> setPage.accept(Math.min(totalPages - 1, page + 1))).method_46434(x + width - 22, y + 110, 22, 18).method_46431()).field_22763 = page < totalPages - 1;
        this.labels.add(new LabelLine((page + 1) + "/" + totalPages, x + 28, y + 110 + 5, 0xFFB8B8B8));
    }

    private void addQuestColumn(int x, int y, int width) {
        this.labels.add(new LabelLine("Quêtes", x, y - 17, 0xFFEFCF5E));
        Subcategory subcategory = selectedSubcategory();
        List<Quest> quests = subcategory == null ? List.of() : subcategory.quests;
        // questPage is not clamped here, so a page past the end just shows no rows until the pager
        // is used.
        int start = this.questPage * 5;
        for (int index = 0; index < 5; index++) {
            int questIndex = start + index;
            if (questIndex >= quests.size()) {
                break;
            }
            Quest quest = quests.get(questIndex);
            String prefix = questIndex == this.selectedQuestIndex ? "> " : "";
            class_2561 text = class_2561.method_43470(prefix + trim(quest.title.isBlank() ? quest.id : quest.title, width - 12));
            if (questIndex == this.selectedQuestIndex) {
                text = text.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(text, button -> {
                // Pending text edits are written back before the selection changes; otherwise they
                // would be lost when the widgets are rebuilt.
                this.syncFieldsToModel();
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.activeRewardVisualsKey = "";
                // The index is captured per button, and it is an absolute index into the
                // subcategory, not a position on the page.
                this.selectedQuestIndex = questIndex;
                this.editorScroll = 0;
                this.rebuildWidgets(false);
            }).method_46434(x, y + index * 22, width, 18).method_46431());
        }
        int totalPages = Math.max(1, (int) Math.ceil(quests.size() / 5.0D));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            this.questPage = Math.max(0, this.questPage - 1);
            this.rebuildWidgets(true);
        }).method_46434(x, y + 110, 22, 18).method_46431()).field_22763 = this.questPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            this.questPage = Math.min(totalPages - 1, this.questPage + 1);
            this.rebuildWidgets(true);
        }).method_46434(x + width - 22, y + 110, 22, 18).method_46431()).field_22763 = this.questPage < totalPages - 1;
        this.labels.add(new LabelLine((this.questPage + 1) + "/" + totalPages, x + 28, y + 110 + 5, 0xFFB8B8B8));
    }

    private void addEditor(int x, int y, int width) {
        this.labels.add(new LabelLine(this.editorTitle(), x, y - 17, 0xFFEFCF5E));
        // Only one editor view is shown at a time, tested in this priority: positions, reward
        // visuals, select, list, then the plain field list.
        if (this.editingPositions) {
            clearEditorViewport();
            addPositionEditor(x, y, width);
            return;
        }
        if (!this.activeRewardVisualsKey.isBlank()) {
            clearEditorViewport();
            addRewardVisualEditor(x, y, width, this.activeRewardVisualsKey);
            return;
        }
        if (!this.activeSelectKey.isBlank()) {
            clearEditorViewport();
            addSelectEditor(x, y, width, this.activeSelectKey);
            return;
        }
        if (!this.activeListKey.isBlank()) {
            clearEditorViewport();
            addListEditor(x, y, width, this.activeListKey);
            return;
        }
        List<EditValue> values = this.currentEditValues();
        // The action buttons sit 84 px above the panel bottom; the scrolled field area ends 8 px
        // above them and is at least 90 px tall.
        int actionY = this.panelY() + this.panelHeight() - 84;
        this.editorViewportX = x;
        this.editorViewportY = y;
        this.editorViewportWidth = width;
        this.editorViewportHeight = Math.max(90, actionY - y - 8);
        this.editorContentHeight = this.editorContentHeight(values);
        // Reclamp the scroll because the content may have shrunk since the last layout, for
        // example after switching to a shorter selection.
        this.editorScroll = Math.max(0, Math.min(this.editorScroll, this.maxEditorScroll()));
        // The label column is a third of the width, held between 76 and 104 px.
        int labelWidth = Math.min(104, Math.max(76, width / 3));
        int fieldX = x + labelWidth + 8;
        // Fields are narrowed by 12 px only when a scrollbar is drawn, so they do not overlap it.
        int scrollbarWidth = this.maxEditorScroll() > 0 ? 12 : 0;
        int fieldWidth = Math.max(80, x + width - fieldX - scrollbarWidth);

        int offsetY = 0;
        for (EditValue value : values) {
            int rowHeight = value.section() ? 19 : 24;
            int fieldY = y + offsetY - this.editorScroll;
            // The running offset advances even for skipped rows, so later rows keep their true
            // positions.
            offsetY += rowHeight;
            // Skip rows scrolled outside the viewport
            if (fieldY + rowHeight < y || fieldY > y + this.editorViewportHeight) {
                continue;
            }
            if (value.section()) {
                this.labels.add(new LabelLine(value.label(), x, fieldY + 5, 0xFFEFCF5E));
                continue;
            }
            this.labels.add(new LabelLine(value.label(), x, fieldY + 5, 0xFFB8B8B8));
            List<String> options = this.selectOptions(value.key());
            if ("positions".equals(value.key())) {
                Quest quest = this.selectedActionFilter();
                String summary = quest == null ? "Aucune position" : this.positionSummary(quest.positions);
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(summary, fieldWidth - 12)), button -> {
                    // Every button that opens a sub-editor first saves the text fields, because
                    // rebuilding discards the current field widgets.
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = "";
                    this.activeRewardVisualsKey = "";
                    this.editingPositions = true;
                    this.positionIndex = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            } else if (this.isRewardVisualsKey(value.key())) {
                JsonArray visuals = this.rewardVisualsForCurrentScope(value.key());
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(this.rewardVisualSummary(visuals), fieldWidth - 12)), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = "";
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = value.key();
                    this.rewardVisualIndex = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            } else if (this.isListKey(value.key())) {
                List<String> currentValues = this.listForCurrentScope(value.key());
                if (currentValues == null) {
                    // Falls back to parsing the flat value when the current scope keeps no backing
                    // list for the key.
                    currentValues = parseList(value.value());
                }
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(this.listSummary(currentValues), fieldWidth - 12)), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = value.key();
                    this.activeSelectKey = "";
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = "";
                    this.listPage = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
                this.addFirstPreview(value.key(), currentValues, fieldX + 4, fieldY + 1);
            } else if (options.isEmpty()) {
                class_342 field = new class_342(this.field_22793, fieldX, fieldY, fieldWidth, 18, class_2561.method_43470(value.label()));
                // Raised character limit so long values are not cut at the text widget's default
                // length.
                field.method_1880(2048);
                field.method_1852(value.value());
                field.method_1863(text -> this.updateSuggestion(field, value.key()));
                this.updateSuggestion(field, value.key());
                this.fields.add(new FieldBinding(value.key(), field));
                this.method_37063(field);
            } else {
                String selected = normalizeSelectValue(value.key(), value.value(), options);
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(selected, fieldWidth - 18) + " ..."), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = value.key();
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = "";
                    this.selectPage = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            }
        }
        // Only quests and experience sources can be duplicated; Supprimer is always active.
        boolean canDuplicate = ("quest".equals(this.selectedScope) && this.selectedQuest() != null)
                || ("experience_source".equals(this.selectedScope) && this.selectedExperienceSource() != null);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Dupliquer"), button -> this.duplicateSelection()).method_46434(x, actionY, 70, 18).method_46431()).field_22763 = canDuplicate;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Supprimer"), button -> this.deleteSelection()).method_46434(x + 76, actionY, 72, 18).method_46431());
    }

    private void addSelectEditor(int x, int y, int width, String key) {
        List<String> options = this.selectOptions(key);
        // With no options the select view closes itself and draws nothing for this frame.
        if (options.isEmpty()) {
            this.activeSelectKey = "";
            return;
        }
        String current = currentSelectValue(key, options);
        this.labels.add(new LabelLine("Selection: " + this.selectLabel(key), x, y + 2, 0xFFB8B8B8));

        // Fits as many 20 px rows as the space above the panel bottom allows, between 4 and 10.
        int rows = Math.max(4, Math.min(10, (this.panelY() + this.panelHeight() - 76 - (y + 24)) / 20));
        int totalPages = Math.max(1, (int) Math.ceil(options.size() / (double) rows));
        // The page is clamped because the option count or row count can change between rebuilds.
        this.selectPage = Math.max(0, Math.min(this.selectPage, totalPages - 1));
        int start = this.selectPage * rows;
        int rowY = y + 22;
        int rowWidth = Math.max(80, width - 2);
        for (int i = 0; i < rows; i++) {
            int optionIndex = start + i;
            if (optionIndex >= options.size()) {
                break;
            }
            String option = options.get(optionIndex);
            boolean selected = option.equals(current);
            class_2561 optionText = class_2561.method_43470((selected ? "> " : "") + trim(option, rowWidth - 14));
            if (selected) {
                optionText = optionText.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(optionText, button -> {
                // Choosing an option writes it straight to the model and returns to the field
                // list.
                this.applyCurrentField(key, option);
                this.activeSelectKey = "";
                this.selectPage = 0;
                this.status = this.selectStatus(key, option);
                this.rebuildWidgets(false);
            }).method_46434(x, rowY + i * 20, rowWidth, 18).method_46431());
        }

        int pageY = rowY + rows * 20 + 3;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Prec."), button -> {
            this.selectPage = Math.max(0, this.selectPage - 1);
            this.rebuildWidgets(false);
        }).method_46434(x, pageY, 52, 18).method_46431()).field_22763 = this.selectPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Suiv."), button -> {
            this.selectPage = Math.min(totalPages - 1, this.selectPage + 1);
            this.rebuildWidgets(false);
        }).method_46434(x + 58, pageY, 52, 18).method_46431()).field_22763 = this.selectPage < totalPages - 1;
        this.labels.add(new LabelLine("Page " + (this.selectPage + 1) + "/" + totalPages, x + 118, pageY + 5, 0xFFB8B8B8));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            this.activeSelectKey = "";
            this.selectPage = 0;
            this.rebuildWidgets(false);
        }).method_46434(x + width - 60, pageY, 60, 18).method_46431());
    }

    private void addListEditor(int x, int y, int width, String key) {
        List<String> values = this.listForCurrentScope(key);
        // If the scope has no backing list the list view closes itself and draws nothing.
        if (values == null) {
            this.activeListKey = "";
            return;
        }
        this.labels.add(new LabelLine(this.listTitle(key) + " - " + values.size() + " entree(s)", x, y + 2, 0xFFB8B8B8));
        int addY = y + 21;
        int addWidth = Math.max(100, width - 142);
        // listAddField is kept as a field so addListValue can read the text that was typed.
        this.listAddField = new class_342(this.field_22793, x, addY, addWidth, 18, class_2561.method_43470("Ajouter"));
        this.listAddField.method_1880(2048);
        this.listAddField.method_1863(text -> this.updateSuggestion(this.listAddField, key));
        this.updateSuggestion(this.listAddField, key);
        this.method_37063(this.listAddField);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> this.addListValue()).method_46434(x + addWidth + 6, addY, 66, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            this.activeListKey = "";
            this.listPage = 0;
            this.rebuildWidgets(false);
        }).method_46434(x + addWidth + 76, addY, 60, 18).method_46431());

        int rows = 4;
        int rowY = addY + 28;
        int start = this.listPage * rows;
        int rowWidth = width - 26;
        for (int i = 0; i < rows; i++) {
            int valueIndex = start + i;
            if (valueIndex >= values.size()) {
                break;
            }
            String value = values.get(valueIndex);
            this.previews.add(new PreviewLine(key, value, x + 4, rowY + i * 22 + 1, 18));
            this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(displayListValue(key, value), rowWidth - 48)), button -> {
            }).method_46434(x, rowY + i * 22, rowWidth, 18).method_46431()).field_22763 = false;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("X"), button -> {
                // Removes from the live list returned for the scope, so the model changes at once;
                // valueIndex is the absolute index captured when the row was built.
                values.remove(valueIndex);
                this.status = "Entree retiree: " + value;
                // After a removal the page is pulled back if the last page became empty. Example:
                // 5 entries on page 1, remove one and 4 remain, so maxPage becomes 0.
                int maxPage = Math.max(0, (int) Math.ceil(values.size() / (double) rows) - 1);
                this.listPage = Math.min(this.listPage, maxPage);
                this.rebuildWidgets(false);
            }).method_46434(x + width - 22, rowY + i * 22, 22, 18).method_46431());
        }

        int totalPages = Math.max(1, (int) Math.ceil(values.size() / (double) rows));
        int pageY = rowY + rows * 22 + 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            this.listPage = Math.max(0, this.listPage - 1);
            this.rebuildWidgets(false);
        }).method_46434(x, pageY, 22, 18).method_46431()).field_22763 = this.listPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            this.listPage = Math.min(totalPages - 1, this.listPage + 1);
            this.rebuildWidgets(false);
        }).method_46434(x + 28, pageY, 22, 18).method_46431()).field_22763 = this.listPage < totalPages - 1;
        this.labels.add(new LabelLine("Page " + (this.listPage + 1) + "/" + totalPages, x + 58, pageY + 5, 0xFFB8B8B8));
        String listHelp = switch (key) {
            case "experienceRules" -> "Format: minecraft:diamond_ore = 0.25";
            case "experience_lore" -> "Placeholders: %curCount% / %maxCount%";
            default -> "Tab = completer, Entree = ajouter";
        };
        this.labels.add(new LabelLine(listHelp, x + 170, pageY + 5, 0xFF8F8F8F));
    }

    /**
     * The section flag marks a header row with no key and no input widget.
     */
    private record EditValue(String key, String label, String value, boolean section) {
        private EditValue(String key, String label, String value) {
            this(key, label, value, false);
        }

        private static EditValue section(String label) {
            return new EditValue("", label, "", true);
        }
    }

    private record FieldBinding(String key, class_342 field) {
    }

    private record TreeRow(String type, String categoryId, String subcategoryId, int questIndex, int depth, String label) {
        /**
         * Compares every field but depth and label, so a row keeps its identity when only its
         * display changes.
         */
        private boolean sameIdentity(TreeRow other) {
            return other != null
                    && this.type.equals(other.type)
                    && this.categoryId.equals(other.categoryId)
                    && this.subcategoryId.equals(other.subcategoryId)
                    && this.questIndex == other.questIndex;
        }
    }

    private record LabelLine(String text, int x, int y, int color) {
    }

    private record PreviewLine(String key, String value, int x, int y, int size) {
    }

}
