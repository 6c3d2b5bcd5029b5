package net.bratavex.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.bratavex.standin.StandInServer;

/** One test a job of ../shared/jobs.md, played as players and the console would. */
class BcipJobsTest extends ServerTest {
    /**
     * The picker as seen in a two-role session: Break Blocks at slot 2 and Place Blocks at slot 4.
     * With three roles a Combat entry at slot 6 follows, as startOpensPicker shows.
     */
    private static final String MENU2 = "menu open: BCIP — Pick your role | 2 Break Blocks | 4 Place Blocks";

    /** Two players in a started two-role session. */
    String session() {
        // Alice joins as operator so her start is allowed, and the count 2 keeps only Break Blocks
        // and Place Blocks in play, which is what MENU2 lists.
        return play("join Alice op", "join Bob", "Alice /bcip start 2");
    }

    @Test
    void loadWritesDefaultConfigAndStopWritesLockBackAndClosesPickers() throws Exception {
        Path config = new File(folder, "plugins/BCIP/config.yml").toPath();
        assertEquals("locked: false", Files.readString(config).trim());
        session();
        // Deleting the file shows that the value read after stop was written again on disable, not
        // left over from load.
        Files.delete(config);
        // Neither player has clicked, so both still have a picker open, and stopping must close
        // each one.
        has(play("stop"), "[Alice] menu closed", "[Bob] menu closed");
        assertEquals("locked: false", Files.readString(config).trim());
    }

    @Test
    void helpShowsAdminPartToOperatorsOnly() {
        play("join Alice op", "join Bob");
        // Alice is an operator, so the bare command gives the full help, Admin section and start
        // syntax included.
        has(play("Alice /bcip"), "/bcip help — this list", "Admin", "/bcip start [2-4]");
        String bob = play("Bob /bcip help");
        has(bob, "/bcip menu — reopen your picker");
        // Bob is no operator, so his help must not contain the Admin section.
        lacks(bob, "Admin");
    }

    @Test
    void startOpensPickerForEveryoneAndRefusesBadCounts() {
        play("join Alice op");
        // With only Alice online the start is refused even though she is an operator.
        has(play("Alice /bcip start"), "Need at least 2 players online to start.");
        play("join Bob", "join Carol");
        has(play("Bob /bcip start"), "You need to be an operator to do that.");
        // A non-number and an out-of-range number give different messages, and 5 is refused
        // because the range ends at 4.
        has(play("Alice /bcip start two"), "Player count must be a number between 2 and 4.");
        has(play("Alice /bcip start 5"), "Player count must be between 2 and 4.");
        // Without a count the session takes one role per online player: three here, so each picker
        // shows slots 2, 4 and 6.
        String out = play("Alice /bcip start");
        has(out, "Session started — 3 players, pick your role!");
        for (String p : new String[] {"Alice", "Bob", "Carol"}) {
            has(out, "[" + p + "] menu open: BCIP — Pick your role | 2 Break Blocks | 4 Place Blocks | 6 Combat");
        }
    }

    @Test
    void pickerTakesClickedRoleKeepsItemsAndReopensAfterEscape() {
        session();
        // Dragging inside the picker is cancelled, so no icon can be moved out.
        has(play("Bob drag"), "[Bob] drag: cancelled");
        // Closing the picker without a role warns Bob and reopens the same two-role picker.
        has(play("Bob close"), "[Bob] menu closed", "[Bob] [BCIP] You have to pick a role first.", "[Bob] " + MENU2);
        // The click is cancelled so the icon stays in the menu. It still picks the role at slot 4
        // and closes the picker without the walk-away warning.
        String out = play("Bob click 4");
        has(out, "[Bob] click 4: cancelled", "Bob chose: Place Blocks", "[Bob] menu closed");
        lacks(out, "You have to pick a role first.");
    }

    @Test
    void pickTakesTypedRoleAndReportsErrors() {
        session();
        // The console has no role to pick, so a typed pick from it is refused.
        has(play("/bcip pick break"), "[console] [BCIP] Players only.");
        has(play("Bob /bcip pick"), "Usage: /bcip pick <break|place|combat|interact>");
        has(play("Bob /bcip pick dig"), "Unknown role: dig");
        // Combat is not in play in a two-role session, so picking it must neither announce a
        // choice nor show up in status.
        lacks(play("Bob /bcip pick combat", "Bob /bcip status"), "chose", "Your role: Combat");
        // Role names are matched ignoring case: PLACE picks Place Blocks.
        has(play("Bob /bcip pick PLACE"), "Bob chose: Place Blocks");
    }

    @Test
    void menuReopensPicker() {
        session();
        has(play("Bob /bcip menu"), "[Bob] " + MENU2);
        // Once Bob holds a role the menu command has nothing to reopen.
        play("Bob click 2");
        has(play("Bob /bcip menu"), "You have nothing to pick right now.");
    }

    @Test
    void statusShowsSessionLockOnlineAndRole() {
        play("join Alice op", "join Bob");
        has(play("Bob /bcip status"), "Session: not started", "Lock: off", "Online: 2", "Your role: none");
        play("Alice /bcip start 2");
        // After the start, Bob counts as choosing until he clicks, and the session reports two
        // roles.
        has(play("Bob /bcip status"), "Session: running (2 roles)", "Your role: choosing");
        play("Bob click 2");
        has(play("Bob /bcip status"), "Your role: Break Blocks");
    }

    @Test
    void rolesListsHoldersUnclaimedAndChoosing() {
        play("join Alice op", "join Bob");
        // The list spelling is accepted and, with no session running, gives the no-session reply.
        has(play("Bob /bcip list"), "No session is running.");
        play("Alice /bcip start 2", "Bob click 2");
        // Alice has not clicked, so she is still choosing while Place Blocks has no holder.
        has(play("Bob /bcip roles"), "Break Blocks: Bob", "Place Blocks: unclaimed", "Still choosing: Alice");
    }

    @Test
    void stopEndsSessionAndFreesEveryone() {
        play("join Alice op", "join Bob");
        // With nothing running, stop is refused before anything else happens.
        has(play("Alice /bcip stop"), "No session is running.");
        play("Alice /bcip start 2");
        // end from a non-operator is refused, so the session keeps running until Alice ends it.
        has(play("Bob /bcip end"), "You need to be an operator to do that.");
        has(play("Alice /bcip end"), "Session ended. Everyone is free again.", "[Bob] menu closed");
        // With the session over, Bob's break of stone goes through even though he never picked a
        // role.
        has(play("Bob break 0 0 0"), "[Bob] break 0 0 0 STONE: went through");
    }

    @Test
    void lockIsSavedKeptAcrossRestartAndBlocksNonOperators() throws Exception {
        play("join Alice op");
        // Run from the console, yet the announcement reaches Alice, so it goes out to players too.
        has(play("/bcip lock"), "[Alice] [BCIP] Server locked — nobody can build or fight until /bcip start.");
        assertEquals("locked: true", Files.readString(new File(folder, "plugins/BCIP/config.yml").toPath()).trim());
        play("stop");
        server = new StandInServer(new File("target/classes"), folder, null);
        has(play("join Bob"), "[Bob] [BCIP] The server is locked until an admin runs /bcip start.");
        // While locked, a non-operator's place is cancelled even with no session running.
        has(play("Bob place STONE 0 1 0"), "place STONE 0 1 0: cancelled");
        // An operator keeps breaking blocks while the server is locked.
        has(play("join Alice op", "Alice break 0 0 0"), "[Alice] break 0 0 0 STONE: went through");
        // After the unlock, Bob's hit goes through although there is still no session.
        has(play("Alice /bcip unlock", "Bob hit Alice"), "Server unlocked.", "[Bob] hit Alice: went through");
    }

    @Test
    void setForcesRoleStartingAndGrowingSession() {
        play("join Alice op", "join Bob");
        // With the role argument missing, only the usage comes back.
        has(play("Alice /bcip set Bob"), "Usage: /bcip set <player> <role>");
        has(play("Alice /bcip set Zed break"), "No such player online: Zed");
        has(play("Alice /bcip set Bob dig"), "Unknown role: dig");
        // Player names match ignoring case, and giving a role with no session starts one. Alice
        // then gets a picker with the three roles Bob did not get.
        has(play("Alice /bcip set bob interact"), "Bob was given: Interact",
                "[Alice] menu open: BCIP — Pick your role | 2 Break Blocks | 4 Place Blocks | 6 Combat");
        // Interact is the fourth role, so the session grew to four roles to hold it.
        has(play("Bob /bcip status"), "Session: running (4 roles)", "Your role: Interact");
    }

    @Test
    void clearOffersFreeRolesAgain() {
        session();
        play("Bob click 2");
        has(play("Alice /bcip clear"), "Usage: /bcip clear <player>");
        has(play("Alice /bcip clear Zed"), "No such player online: Zed");
        // Clearing Bob sends him back to choosing and reopens his picker with both roles, since
        // Alice holds none yet.
        has(play("Alice /bcip clear Bob"), "[Bob] " + MENU2, "[Alice] [BCIP] Cleared the role of Bob.");
    }

    @Test
    void rerollHandsOutRolesRoundRobin() {
        play("join Alice op", "join Bob");
        has(play("Alice /bcip reroll"), "No session is running.");
        play("Alice /bcip start 2");
        // The shuffle spelling works where reroll was refused before the start: every open picker
        // closes and each player is told a rolled role.
        String out = play("Alice /bcip shuffle");
        has(out, "[Alice] menu closed", "[Bob] menu closed", "Alice rolled: ", "Bob rolled: ");
        String roles = play("Alice /bcip roles");
        // After the roll no role is unclaimed and nobody is choosing. With two players and two
        // roles, each holds one.
        lacks(roles, "unclaimed", "Still choosing");
    }

    @Test
    void reopenOpensPickerForEveryoneChoosing() {
        session();
        play("Alice click 2", "Bob close");
        String out = play("Alice /bcip reopen");
        // Alice took Break Blocks, so Bob's reopened picker holds only Place Blocks, now at slot
        // 2. Alice holds a role, so she gets no picker.
        has(out, "[Bob] menu open: BCIP — Pick your role | 2 Place Blocks", "Reopened the picker for everyone still choosing.");
        lacks(out, "[Alice] menu open");
    }

    @Test
    void bypassTogglesIgnoringRoleLimits() {
        session();
        // From the console without a name there is nobody to toggle, so the usage is shown.
        has(play("/bcip bypass"), "Usage: /bcip bypass <player>");
        has(play("Alice /bcip bypass Bob"), "Bypass for Bob: on");
        // Bob is still choosing, yet with bypass on his break goes through.
        has(play("Bob break 0 0 0"), "break 0 0 0 STONE: went through");
        // Without a name, the sender's own bypass is toggled.
        has(play("Alice /bcip bypass"), "Bypass for Alice: on");
        // The second toggle turns Bob's bypass off, so breaking the stone below is cancelled
        // again.
        has(play("Alice /bcip bypass Bob", "Bob break 0 -1 0"), "Bypass for Bob: off", "break 0 -1 0 STONE: cancelled");
    }

    @Test
    void versionComesFromPluginYmlAndUnknownSubcommandsAreRefused() {
        play("join Alice");
        // The expected version is read from the bcip.version system property, so this check passes
        // only when the test run sets it.
        has(play("Alice /bcip version"), "[Alice] [BCIP] BCIP " + System.getProperty("bcip.version") + " (Paper)");
        has(play("Alice /bcip dance"), "Unknown subcommand. Try /bcip help");
    }

    @Test
    void tabCompletesSubcommandsRolesPlayersAndCounts() {
        play("join Alice op", "join Bob");
        // Bob is no operator, so among subcommands starting with s he is offered only status,
        // while Alice also gets start, stop and set.
        has(play("Bob tab /bcip s"), "[Bob] tab: status\n");
        has(play("Alice tab /bcip s"), "[Alice] tab: status, start, stop, set\n");
        has(play("Alice tab /bcip pick c"), "tab: combat\n");
        has(play("Alice tab /bcip set b"), "tab: Bob\n");
        // The trailing space leaves an empty last argument, so all four role names are offered.
        has(play("Alice tab /bcip set Bob "), "tab: break, place, combat, interact\n");
        // The offered counts match the range start accepts, 2 to 4.
        has(play("Alice tab /bcip start "), "tab: 2, 3, 4\n");
    }

    @Test
    void joinerGrowsSessionAndGetsFreeRolesNextTick() {
        // Two players give two roles: Alice takes Break Blocks at slot 2, then Bob takes Place
        // Blocks, which has moved to slot 2.
        play("join Alice op", "join Bob", "Alice /bcip start", "Alice click 2", "Bob click 2");
        // Carol grows the session to three roles, and her picker offers only the free Combat.
        has(play("join Carol"), "[Carol] menu open: BCIP — Pick your role | 2 Combat");
        has(play("Carol /bcip status"), "Session: running (3 roles)");
    }

    @Test
    void quitterLeavingThreePlayersRestartsPick() {
        play("join Alice op", "join Bob", "join Carol", "Alice /bcip start", "Alice click 2");
        // Alice held Break Blocks in a three-role session. Carol leaving drops it to two players,
        // so picking restarts and even Alice gets the two-role picker again.
        String out = play("quit Carol");
        has(out, "A player left, picking roles again — 2 players, pick your role!", "[Alice] " + MENU2, "[Bob] " + MENU2);
        // Carol is gone by the time picking restarts, so nothing is sent to her.
        lacks(out, "[Carol]");
    }

    @Test
    void breakWithoutRoleIsCancelledWarnedAndResent() {
        session();
        play("Bob click 4");
        // Bob holds Place Blocks, so his break is refused with a warning and the blocks around it
        // are resent.
        String out = play("Bob break 0 0 0");
        has(out, "[Bob] [BCIP] You don't have the Break Blocks role.", "[Bob] break 0 0 0 STONE: cancelled",
                "[Bob] block 0 0 0 resent: STONE", "[Bob] block 0 1 0 resent: AIR", "[Bob] block -1 0 0 resent: STONE");
        // Seven resends: the block at 0 0 0 and its six neighbours, such as 0 1 0 above and -1 0 0
        // beside it.
        assertEquals(7, count(out, "resent: "));
        // Alice is still choosing, and having no role also counts as lacking Break Blocks.
        has(play("Alice break 0 0 0"), "break 0 0 0 STONE: cancelled");
    }

    @Test
    void placeWithoutRoleIsCancelledAndBothSurroundingsResent() {
        session();
        play("Bob click 2");
        String out = play("Bob place STONE 0 1 0");
        has(out, "You don't have the Place Blocks role.", "place STONE 0 1 0: cancelled", "[Bob] block 0 2 0 resent: AIR",
                "[Bob] block 0 -1 0 resent: STONE");
        // Fourteen resends: seven around the placed block 0 1 0 and seven around the block it was
        // placed against, 0 0 0. That is why 0 2 0 and 0 -1 0 both appear.
        assertEquals(14, count(out, "resent: "));
    }

    @Test
    void attackWithoutCombatIsCancelledButDamageIsTaken() {
        // Three players give three roles, and Alice takes Combat at slot 6.
        play("join Alice op", "join Bob", "join Carol", "Alice /bcip start", "Alice click 6");
        has(play("Bob hit Alice"), "You don't have the Combat role.", "[Bob] hit Alice: cancelled");
        // Alice holds Combat, so her hit on Bob goes through while Bob's own hits stay cancelled.
        has(play("Alice hit Bob"), "[Alice] hit Bob: went through");
    }

    @Test
    void interactWithoutRoleIsCancelledOnBlocksAndPlayers() {
        // The lever is placed before any session, so nothing limits it. With four roles, Alice
        // takes Interact at slot 7.
        play("join Alice op", "join Bob", "Alice place LEVER 0 1 0", "Alice /bcip start 4", "Alice click 7");
        has(play("Bob use 0 1 0"), "You don't have the Interact role.", "[Bob] use 0 1 0 on LEVER: cancelled");
        // Right-clicking a player also needs Interact, not just right-clicking blocks.
        has(play("Bob use Alice"), "[Bob] use Alice: cancelled");
        has(play("Alice use 0 1 0", "Alice use Bob"), "[Alice] use 0 1 0 on LEVER: went through", "[Alice] use Bob: went through");
        // Bob then takes Break Blocks and may break the lever, so breaking an interactive block
        // needs Break Blocks, not Interact.
        has(play("Bob click 2", "Bob break 0 1 0"), "[Bob] break 0 1 0 LEVER: went through");
    }
}
