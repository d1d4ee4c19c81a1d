package com.zenvifen.formulas.tools;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * My formulas' pages in Debian's headless Chromium, called as FormulaFragment calls them: through a
 * javascript: URL, which is percent-decoded once before it runs, with a stand-in HtmlViewer.
 */
public class CustomizedPagesTest {
    private static ChromeDriver chromium;

    @BeforeClass
    public static void startChromium() {
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        chromium = new ChromeDriver(new ChromeOptions().setBinary("/usr/bin/chromium").addArguments(
                "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run", "--disable-background-networking",
                "--disable-component-update", "--disable-sync"));
    }

    @AfterClass
    public static void stopChromium() {
        chromium.quit();
    }

    /** Runs a script through a javascript: URL, as the app's loadUrl does, and waits until it has run. */
    private static void call(String script) throws InterruptedException {
        chromium.executeScript("window.ran = false; location.href = 'javascript:' + arguments[0] + '; ran = true';", script);
        for (int i = 0; i < 50 && !Boolean.TRUE.equals(chromium.executeScript("return ran")); i++) {
            Thread.sleep(20);
        }
    }

    /** Loads a page as FormulaFragment does and makes its call once the page has loaded. */
    private static void open(String page, String function, String data) throws InterruptedException {
        chromium.get(Paths.get("src/main/assets/Customized", page).toUri() + "?en");
        chromium.executeScript("window.HtmlViewer = { saveFormula: function (json) { window.saved = JSON.parse(json); } };");
        call("customized.fullMode = true; customized." + function + "('" + data + "')");
    }

    /** Writes a formula in the editor and saves it, as the Add screen does; returns its data as the app keeps it. */
    private static String save(String title, String formula) throws InterruptedException {
        open("tool.html", "editFormula", "");
        chromium.findElement(By.id("title")).sendKeys(title);
        chromium.findElement(By.id("formula")).sendKeys(formula);
        call("customized.saveFormula()");
        return (String) chromium.executeScript("return saved.data");
    }

    private static String text(String id) {
        return chromium.findElement(By.id(id)).getText();
    }

    @Test
    public void savedFormulaOpensAgainWhateverItsCharacters() throws InterruptedException {
        String[][] formulas = { { "Newton's 2nd law", "F = m * a" }, { "Remainder", "r = a % b" }, { "C:\\ drive", "d = 2 * r" } };
        for (String[] formula : formulas) {
            String data = save(formula[0], formula[1]);
            open("tool.html", "editFormula", data);
            assertEquals(formula[0], chromium.findElement(By.id("title")).getDomProperty("value"));
            assertEquals(formula[1], chromium.findElement(By.id("formula")).getDomProperty("value"));
            open("template.html", "loadFormula", data);
            assertEquals(formula[0], text("title"));
            assertEquals(formula[1], text("formula"));
        }
    }

    @Test
    public void everyNameThatIsNotCalledGetsAFieldWhoseValueIsUsed() throws InterruptedException {
        open("template.html", "loadFormula", save("Power", "P = E / sqrt(t)"));
        List<WebElement> labels = chromium.findElements(By.cssSelector("#fields label"));
        assertEquals(2, labels.size());
        assertEquals("E =", labels.get(0).getText());
        assertEquals("t =", labels.get(1).getText());
        labels.get(0).findElement(By.tagName("input")).sendKeys("100");
        labels.get(1).findElement(By.tagName("input")).sendKeys("16");
        assertEquals("P = 25", text("result"));
    }

    @Test
    public void formulaThatDoesNotCompileShowsItsTitleAndNoResult() throws InterruptedException {
        open("template.html", "loadFormula", save("Root", "y = sqrt("));
        assertEquals("Root", text("title"));
        assertEquals("y = ?", text("result"));
    }
}
