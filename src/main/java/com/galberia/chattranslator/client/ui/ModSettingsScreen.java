/*
 * Edits which detected languages are enabled as translation sources and targets, which target
 * incoming chat uses, and which key triggers the replace action. The constructor takes its
 * starting values from the runtime's config or, if there is none, from a config loaded from a JSON
 * file in the Fabric config directory, or else from defaults. init builds a scrolling list of
 * language rows with From/To toggle buttons, plus the remaining controls; scrolling only moves,
 * shows and hides the buttons already built. Changes stay in this screen's sets and fields until
 * Save writes them into the config and persists it. Each handler that changes state then calls
 * updateButtonCaptions so the captions match it.
 */
package com.galberia.chattranslator.client.ui;

import com.galberia.chattranslator.client.ChatTranslatorClient;
import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.config.ModConfigManager;
import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.galberia.chattranslator.client.util.KeyNameHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.glfw.GLFW;

public final class ModSettingsScreen extends Screen {
    /**
     * Vertical pitch of one list row; each row holds a 20-pixel button, leaving 2 pixels of gap.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int MAX_VISIBLE_ROWS = 8;
    private static final int HEADER_BLOCK_BOTTOM_Y = 48;
    private static final int LIST_TOP_PADDING = 22;
    /**
     * Space kept free below the list for the control buttons and Save/Cancel; init subtracts it
     * when working out how many rows fit.
     */
    private static final int BOTTOM_LAYOUT_RESERVE = 112;

    private final Screen parent;
    private final ChatTranslatorClient runtime;
    /**
     * Non-null only when the runtime is null or has no config; saveAndClose uses it only when
     * there is no runtime.
     */
    private final ModConfigManager fallbackConfigManager;
    /**
     * The object that saveAndClose writes into; the editing itself happens in the fields below
     * until then.
     */
    private final ModConfig config;

    private final List<DetectedLanguage> availableLanguages;
    private final Set<DetectedLanguage> selectedSources;
    /**
     * Both selections are LinkedHashSets, so insertion order decides the first entry that
     * syncPreferredTargetWithTargets picks and the order cyclePreferredTarget steps through.
     */
    private final Set<DetectedLanguage> selectedTargets;
    /**
     * These maps are refilled on every init, and lookups tolerate missing entries.
     */
    private final Map<DetectedLanguage, Button> sourceButtons;
    private final Map<DetectedLanguage, Button> targetButtons;

    private int listLeft;
    private int listTop;
    private int listWidth;
    private int visibleRows;
    /**
     * Index in availableLanguages of the first visible row, kept between 0 and maxScrollOffset.
     */
    private int scrollOffset;
    private int maxScrollOffset;

    private DetectedLanguage preferredTarget;
    private int translateReplaceKeyCode;
    private Button preferredTargetButton;
    private Button translateReplaceKeyButton;
    private Button scrollUpButton;
    private Button scrollDownButton;
    /**
     * While true, keyPressed consumes every key until a supported key or Escape ends the capture.
     */
    private boolean waitingForTranslateReplaceKey;

    public ModSettingsScreen(Screen parent, ChatTranslatorClient runtime) {
        super(Component.literal("Chat Translator Settings"));
        this.parent = parent;
        this.runtime = runtime;

        ModConfigManager configManager = null;
        // A null runtime or a null config from it both lead to loading from the file.
        ModConfig activeConfig = runtime == null ? null : runtime.getConfig();

        if (activeConfig == null) {
            // The logger gets a supplier that returns false.
            DebugLogger logger = new DebugLogger(LogManager.getLogger("ChatTranslator"), () -> false);
            configManager = new ModConfigManager(
                    FabricLoader.getInstance().getConfigDir().resolve("chat-translator-fabric.json"),
                    logger
            );
            activeConfig = configManager.load();
        }

        this.fallbackConfigManager = configManager;
        // If loading also returns null, the screen edits a fresh default config.
        this.config = activeConfig == null ? ModConfig.defaults() : activeConfig;

        this.availableLanguages = new ArrayList<>(DetectedLanguage.configurableLanguages());
        this.selectedSources = new LinkedHashSet<>(config.getEnabledSourceLanguageEnums());
        this.selectedTargets = new LinkedHashSet<>(config.getEnabledTargetLanguageEnums());
        this.sourceButtons = new EnumMap<>(DetectedLanguage.class);
        this.targetButtons = new EnumMap<>(DetectedLanguage.class);

        this.preferredTarget = config.getPreferredTargetLanguageEnum();
        // An UNKNOWN preferred target is never shown; English is used instead.
        if (this.preferredTarget == DetectedLanguage.UNKNOWN) {
            this.preferredTarget = DetectedLanguage.ENGLISH;
        }
        this.translateReplaceKeyCode = config.getTabTranslateReplaceKeyCode();
    }

    @Override
    protected void init() {
        super.init();
        // Cleared here so the maps hold only the buttons created during this call to init.
        this.sourceButtons.clear();
        this.targetButtons.clear();

        // Width is clamped to 320..560. For example, a width of 854 gives min(560, 834) = 560, and
        // a width of 300 gives 320, so listLeft becomes (300 - 320) / 2 = -10.
        this.listWidth = Math.max(320, Math.min(560, this.width - 20));
        this.listLeft = (this.width - this.listWidth) / 2;
        this.listTop = HEADER_BLOCK_BOTTOM_Y + LIST_TOP_PADDING;

        // At a height of 480: listTop = 70, and (480 - 70 - 112) / 22 = 13 rows fit, so
        // visibleRows = min(size, 8). With 12 languages this gives maxScrollOffset = 4. With no
        // languages, visibleRows and maxScrollOffset are both 0.
        int availableByHeight = Math.max(1, (this.height - this.listTop - BOTTOM_LAYOUT_RESERVE) / ROW_HEIGHT);
        this.visibleRows = Math.min(this.availableLanguages.size(), Math.min(MAX_VISIBLE_ROWS, availableByHeight));
        this.maxScrollOffset = Math.max(0, this.availableLanguages.size() - this.visibleRows);
        // Keeps the previous offset when init runs again, clamped into the new range.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScrollOffset));

        for (int index = 0; index < this.availableLanguages.size(); index++) {
            DetectedLanguage language = this.availableLanguages.get(index);
            // Row buttons start at 0,0; refreshLanguageRows gives them their real positions. Each
            // lambda captures its own language.
            Button fromButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
                        toggleSource(language);
                        updateButtonCaptions();
                    })
                    .bounds(0, 0, 70, 20)
                    .build());

            Button toButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
                        toggleTarget(language);
                        // Deselecting the current preferred target would leave it outside the
                        // target set, so it is re-synced before the captions are updated.
                        syncPreferredTargetWithTargets();
                        updateButtonCaptions();
                    })
                    .bounds(0, 0, 70, 20)
                    .build());

            this.sourceButtons.put(language, fromButton);
            this.targetButtons.put(language, toButton);
        }

        // The up and down arrows sit just above the list, to the left of the From column.
        this.scrollUpButton = addRenderableWidget(Button.builder(Component.literal("^"), button -> scrollBy(-1))
                .bounds(this.listLeft + this.listWidth - 178, this.listTop - 18, 18, 16)
                .build());
        this.scrollDownButton = addRenderableWidget(Button.builder(Component.literal("v"), button -> scrollBy(1))
                .bounds(this.listLeft + this.listWidth - 156, this.listTop - 18, 18, 16)
                .build());

        // The controls start 10 pixels below the last visible row, so they move with visibleRows.
        int controlsTop = this.listTop + this.visibleRows * ROW_HEIGHT + 10;
        this.preferredTargetButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
                    cyclePreferredTarget();
                    updateButtonCaptions();
                })
                .bounds(this.listLeft, controlsTop, this.listWidth, 20)
                .build());

        this.translateReplaceKeyButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
                    // A second click leaves capture mode without changing the key.
                    this.waitingForTranslateReplaceKey = !this.waitingForTranslateReplaceKey;
                    updateButtonCaptions();
                })
                .bounds(this.listLeft, controlsTop + 24, this.listWidth, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("RU/EN defaults"), button -> {
                    applyRuEnDefaults();
                    updateButtonCaptions();
                })
                .bounds(this.listLeft, controlsTop + 48, 170, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Clear selection"), button -> {
                    this.selectedSources.clear();
                    this.selectedTargets.clear();
                    syncPreferredTargetWithTargets();
                    updateButtonCaptions();
                })
                .bounds(this.listLeft + 176, controlsTop + 48, 130, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Save"), button -> saveAndClose())
                .bounds(this.width / 2 - 102, this.height - 28, 100, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(this.width / 2 + 2, this.height - 28, 100, 20)
                .build());

        // Row positions and scroll buttons must be set before the first frame; the preferred
        // target is synced before the captions that display it are written.
        refreshLanguageRows();
        updateScrollButtons();
        syncPreferredTargetWithTargets();
        updateButtonCaptions();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float delta) {
        // The translucent gradient is drawn first, so the widgets drawn by super appear on top of
        // it.
        drawContext.fillGradient(0, 0, this.width, this.height, 0xA0121A24, 0xA0080C14);
        super.extractRenderState(drawContext, mouseX, mouseY, delta);

        Font renderer = this.minecraft == null ? null : this.minecraft.font;
        if (renderer == null) {
            return;
        }

        drawContext.centeredText(renderer, this.title, this.width / 2, 14, 0xFFFFFFFF);
        drawContext.centeredText(renderer,
                Component.literal("Choose source and target translation languages"),
                this.width / 2, HEADER_BLOCK_BOTTOM_Y - 20, 0xFFA9B7C9);

        drawContext.centeredText(renderer,
                Component.literal("Select preferred target for incoming chat"),
                this.width / 2, HEADER_BLOCK_BOTTOM_Y - 10, 0xFF93BEE5);

        drawContext.text(renderer, Component.literal("Language"), this.listLeft + 8, this.listTop - 12, 0xFFEAEFF8);
        drawContext.text(renderer, Component.literal("From"), this.listLeft + this.listWidth - 125, this.listTop - 12,
                0xFFEAEFF8);
        drawContext.text(renderer, Component.literal("To"), this.listLeft + this.listWidth - 53, this.listTop - 12,
                0xFFEAEFF8);

        if (this.maxScrollOffset > 0 && this.scrollUpButton != null && this.scrollDownButton != null) {
            // A one-based page position. For example, offset 0 with maxScrollOffset 4 shows "1/5".
            String pageHint = (this.scrollOffset + 1) + "/" + (this.maxScrollOffset + 1);
            int textWidth = renderer.width(pageHint);
            int pageX = this.scrollUpButton.getX() - textWidth - 8;
            int pageY = this.scrollUpButton.getY() + 4;

            // If the hint would cross the left edge of the list, it moves to the right of the down
            // arrow.
            if (pageX < this.listLeft + 4) {
                pageX = this.scrollDownButton.getX() + this.scrollDownButton.getWidth() + 8;
            }

            drawContext.fill(pageX - 2, pageY - 2, pageX + textWidth + 2, pageY + 9, 0x66000000);
            drawContext.text(renderer, pageHint, pageX, pageY, 0xFFB7CAE0);
        }

        // count also stops at the end of the list when fewer than visibleRows languages remain
        // after scrollOffset.
        for (int row = 0, count = Math.min(this.visibleRows, this.availableLanguages.size() - this.scrollOffset); row < count; row++) {
            DetectedLanguage language = this.availableLanguages.get(this.scrollOffset + row);
            int y = this.listTop + row * ROW_HEIGHT;
            int background = this.selectedSources.contains(language) || this.selectedTargets.contains(language)
                    ? 0x55212F45
                    : 0x33202A36;
            // The row fill stops 156 pixels short of the right edge, where the From button column
            // begins.
            drawContext.fill(this.listLeft, y + 1, this.listLeft + this.listWidth - 156, y + ROW_HEIGHT - 1, background);
            drawContext.text(renderer, Component.literal(russianLabel(language)), this.listLeft + 8, y + 7, 0xFFEAF0FF);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.maxScrollOffset > 0 && isMouseOverLanguageList(mouseX, mouseY)) {
            // A negative vertical amount (wheel down) moves one row forward; any other value moves
            // one row back.
            int delta = verticalAmount < 0.0D ? 1 : -1;
            // At either end scrollBy returns false, so the event goes on to super.
            if (scrollBy(delta)) {
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // A null event maps to -1, which is treated like an unsupported key.
        int keyCode = keyInput == null ? -1 : keyInput.key();
        if (this.waitingForTranslateReplaceKey) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.waitingForTranslateReplaceKey = false;
                updateButtonCaptions();
                return true;
            }

            if (KeyNameHelper.isSupportedKeyboardKey(keyCode)) {
                this.translateReplaceKeyCode = keyCode;
                this.waitingForTranslateReplaceKey = false;
                updateButtonCaptions();
                return true;
            }

            // Unsupported keys are still consumed, so nothing reaches super while capture is
            // active.
            return true;
        }

        // Outside capture, super handles keys, including Escape closing the screen through
        // onClose.
        return super.keyPressed(keyInput);
    }

    @Override
    public void onClose() {
        // Returns to the parent without writing the config; only saveAndClose persists changes.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    private void toggleSource(DetectedLanguage language) {
        if (this.selectedSources.contains(language)) {
            this.selectedSources.remove(language);
        } else {
            this.selectedSources.add(language);
        }
    }

    private void toggleTarget(DetectedLanguage language) {
        if (this.selectedTargets.contains(language)) {
            this.selectedTargets.remove(language);
        } else {
            this.selectedTargets.add(language);
        }
    }

    private void applyRuEnDefaults() {
        this.selectedSources.clear();
        this.selectedTargets.clear();

        this.selectedSources.add(DetectedLanguage.RUSSIAN);
        this.selectedSources.add(DetectedLanguage.ENGLISH);
        this.selectedTargets.add(DetectedLanguage.ENGLISH);
        this.selectedTargets.add(DetectedLanguage.RUSSIAN);
        this.preferredTarget = DetectedLanguage.ENGLISH;
    }

    private void cyclePreferredTarget() {
        // The pool is the selected targets in insertion order or, if none are selected, every
        // available language.
        List<DetectedLanguage> cyclePool = this.selectedTargets.isEmpty()
                ? this.availableLanguages
                : new ArrayList<>(this.selectedTargets);

        // The pool can only be empty when no targets are selected and no languages are available.
        if (cyclePool.isEmpty()) {
            this.preferredTarget = DetectedLanguage.ENGLISH;
            return;
        }

        int index = cyclePool.indexOf(this.preferredTarget);
        // For a pool [ENGLISH, RUSSIAN] with RUSSIAN preferred: index 1 gives (1 + 1) % 2 = 0, so
        // the result is ENGLISH. A preferred target that is not in the pool jumps to the first
        // entry.
        int next = index < 0 ? 0 : (index + 1) % cyclePool.size();
        this.preferredTarget = cyclePool.get(next);
    }

    private void syncPreferredTargetWithTargets() {
        // With no targets selected, the current preference is kept unless it is UNKNOWN.
        if (this.selectedTargets.isEmpty()) {
            if (this.preferredTarget == DetectedLanguage.UNKNOWN) {
                this.preferredTarget = DetectedLanguage.ENGLISH;
            }
            return;
        }

        if (!this.selectedTargets.contains(this.preferredTarget)) {
            // Falls back to the earliest-inserted target.
            this.preferredTarget = this.selectedTargets.iterator().next();
        }
    }

    private void updateButtonCaptions() {
        for (DetectedLanguage language : this.availableLanguages) {
            Button fromButton = this.sourceButtons.get(language);
            if (fromButton != null) {
                fromButton.setMessage(Component.literal(this.selectedSources.contains(language) ? "From [x]" : "From"));
            }

            Button toButton = this.targetButtons.get(language);
            if (toButton != null) {
                toButton.setMessage(Component.literal(this.selectedTargets.contains(language) ? "To [x]" : "To"));
            }
        }

        // The null checks let this run before init has created the controls.
        if (this.preferredTargetButton != null) {
            this.preferredTargetButton.setMessage(Component.literal(
                    "Incoming chat translation target: " + russianLabel(this.preferredTarget)
                            + " (" + this.preferredTarget.getShortCode() + ")"));
        }

        if (this.translateReplaceKeyButton != null) {
            if (this.waitingForTranslateReplaceKey) {
                this.translateReplaceKeyButton.setMessage(Component.literal("Press any key... (Esc to cancel)"));
            } else {
                this.translateReplaceKeyButton.setMessage(Component.literal(
                        "Replace key: " + KeyNameHelper.toDisplayName(this.translateReplaceKeyCode)));
            }
        }
    }

    private boolean scrollBy(int delta) {
        // Returning false for a no-op lets mouseScrolled pass the event on.
        if (this.maxScrollOffset <= 0 || delta == 0) {
            return false;
        }

        // Clamped into 0..maxScrollOffset. For example, offset 4 + 1 with a maximum of 4 stays at
        // 4 and returns false.
        int nextOffset = Math.max(0, Math.min(this.maxScrollOffset, this.scrollOffset + delta));
        if (nextOffset == this.scrollOffset) {
            return false;
        }

        this.scrollOffset = nextOffset;
        refreshLanguageRows();
        updateScrollButtons();
        return true;
    }

    private void refreshLanguageRows() {
        int firstVisible = this.scrollOffset;
        // Rows from scrollOffset up to, but not including, scrollOffset + visibleRows are shown.
        int lastVisibleExclusive = firstVisible + this.visibleRows;

        for (int index = 0; index < this.availableLanguages.size(); index++) {
            DetectedLanguage language = this.availableLanguages.get(index);
            Button fromButton = this.sourceButtons.get(language);
            Button toButton = this.targetButtons.get(language);
            if (fromButton == null || toButton == null) {
                continue;
            }

            boolean visible = index >= firstVisible && index < lastVisibleExclusive;
            fromButton.visible = visible;
            // Hidden buttons are also made inactive so they cannot take clicks.
            fromButton.active = visible;
            toButton.visible = visible;
            toButton.active = visible;

            if (!visible) {
                continue;
            }

            int row = index - firstVisible;
            int rowY = this.listTop + row * ROW_HEIGHT;
            // From sits 150 and To sits 76 pixels from the right edge; each is 70 wide, so the two
            // do not overlap.
            fromButton.setPosition(this.listLeft + this.listWidth - 150, rowY + 1);
            toButton.setPosition(this.listLeft + this.listWidth - 76, rowY + 1);
        }
    }

    private void updateScrollButtons() {
        boolean canScroll = this.maxScrollOffset > 0;
        if (this.scrollUpButton != null) {
            this.scrollUpButton.visible = canScroll;
            // Each arrow is shown whenever scrolling is possible, but is enabled only when it can
            // move in its direction.
            this.scrollUpButton.active = canScroll && this.scrollOffset > 0;
        }

        if (this.scrollDownButton != null) {
            this.scrollDownButton.visible = canScroll;
            this.scrollDownButton.active = canScroll && this.scrollOffset < this.maxScrollOffset;
        }
    }

    private boolean isMouseOverLanguageList(double mouseX, double mouseY) {
        // The hit area is inclusive on every side and stops 2 pixels short of the right edge.
        int listRight = this.listLeft + this.listWidth - 2;
        int listBottom = this.listTop + this.visibleRows * ROW_HEIGHT;
        return mouseX >= this.listLeft && mouseX <= listRight && mouseY >= this.listTop && mouseY <= listBottom;
    }

    private void saveAndClose() {
        this.config.setEnabledSourceLanguageEnums(this.selectedSources);
        this.config.setEnabledTargetLanguageEnums(this.selectedTargets);
        this.config.setPreferredTargetLanguageEnum(this.preferredTarget);
        this.config.setTabTranslateReplaceKeyCode(this.translateReplaceKeyCode);

        // The runtime saves the config it holds; the fallback manager is given this screen's
        // config directly.
        if (this.runtime != null) {
            this.runtime.saveConfig();
        } else if (this.fallbackConfigManager != null) {
            this.fallbackConfigManager.save(this.config);
        }

        // Closes only after saving, returning to the parent.
        onClose();
    }

    // Uses the part of the UI label after the first '/', if any.
    private String russianLabel(DetectedLanguage language) {
        // Also covers a null preferred target when building the caption.
        if (language == null) {
            return "Unknown";
        }

        String uiLabel = language.getUiLabel();
        int slash = uiLabel.indexOf('/');
        // A label like "Abc/ Xyz" yields "Xyz". A label ending in '/' or containing no '/' is
        // returned whole.
        if (slash >= 0 && slash + 1 < uiLabel.length()) {
            return uiLabel.substring(slash + 1).trim();
        }
        return uiLabel;
    }
}
