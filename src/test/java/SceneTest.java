import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Single scenes of a new day, reached as the game loop moves between scenes, and answered. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneTest {

    @BeforeClass
    public static void start() {
        Phone.boot();
        Phone.toMainMenu();
    }

    /** Moves the day to a scene the way the game loop does: the scene id, then the dialog reset. */
    static void jumpTo(int scene) {
        // Waits for a question so a jump never lands while an answer is still playing out.
        Phone.waitForQuestion();
        Phone.onPhone(() -> {
            try {
                // The scene id is set first; resetDialogState then prepares the question for that
                // scene.
                Phone.set("sceneId", scene);
                // resetDialogState is private, so it is reached by reflection.
                java.lang.reflect.Method reset = GameCanvas.class.getDeclaredMethod("resetDialogState");
                reset.setAccessible(true);
                reset.invoke(Phone.game);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    static void answer(int option) {
        Phone.waitForQuestion();
        // Options are zero-based, counted in down presses from option A.
        for (int i = 0; i < option; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }

    @Test
    public void a_greenAnswersAreNotPenalised() {
        Phone.openMenuEntry(0);
        // "用洗衣机洗还是手洗？" B, hand washing: health and environment +1
        jumpTo(59);
        answer(1);
        assertEquals(1, Phone.num("healthScore"));
        assertEquals(1, Phone.num("environmentScore"));

        // "周围鲜花遍野，是否采摘一支送给她（他）？" D, not picking: no loss
        jumpTo(94);
        answer(3);
        assertEquals(1, Phone.num("healthScore"));
        assertEquals(1, Phone.num("environmentScore"));
    }

    @Test
    public void b_everyCheckoutWithoutABagCountsItsOwnVisits() {
        // 115 "继续购物" -> 104 (one visit, then lunch at 111 with no lunch asked yet and the hour at 0)
        jumpTo(115);
        // Set before answering, so the lunch check sees hour 0.
        Phone.set("hourHand", (byte) 0);
        answer(0);
        Phone.waitFor("scene 111", () -> Phone.num("sceneId") == 111);
        jumpTo(115);
        answer(1);
        Phone.waitFor("scene 116", () -> Phone.num("sceneId") == 116);
        Phone.waitForQuestion();
        // The question text of scene 116 carries the count of bagless checkouts: 1 after the first
        // visit.
        assertEquals("由于没有便携袋，您需要购买1个超市塑料袋才能带走您的商品？", CarbonEmissionFactors.scenes[116][0]);

        // a new game from the main menu starts the count again; the checkout is reached a second time
        Phone.newGameFromPause();
        jumpTo(115);
        answer(1);
        Phone.waitFor("scene 116", () -> Phone.num("sceneId") == 116);
        Phone.waitForQuestion();
        // After a new game the count starts again, so the text shows 0.
        assertEquals("由于没有便携袋，您需要购买0个超市塑料袋才能带走您的商品？", CarbonEmissionFactors.scenes[116][0]);
    }
}
