// Android build glue for Maven; run by gmavenplus-plugin (goal execute, phase generate-sources).
// Bound by GMavenPlus: project (MavenProject), session, log.
//
//  0. Links (symlinks) every file of src/main/java except those listed in build-excludes.txt (one path
//     a line, relative to src/main/java, '#' starts a comment) into target/generated-sources/app-src,
//     and makes that the compile source root in place of src/main/java: kotlinc and javac compile (and
//     kotlinc resolves Java against) only the files not listed. Compiler errors name
//     app-src/<path>: the same file as src/main/java/<path> (the link opens it).
//  1. Explodes every resolved dependency of type "aar" into target/aar/<g>-<a>-<v>/ and points that
//     Maven artifact at its classes.jar with a jar handler, so Maven puts it on the compile/test class
//     paths like any jar, in its declared scope (androidx.test:monitor from Robolectric included).
//     An AAR's libs/*.jar are added as extra artifacts of the same scope.
//  2. Runs aapt (aapt1) on AndroidManifest.xml + src/main/res + the res/ of every non-test AAR, linked
//     against ${android.platform}: R.java for the app package into ${android.genDir} and the resource
//     package target/app.ap_ (assets included). Precedence as in Gradle: aapt takes the first -S that
//     has a resource, so the app comes first, then each library before the libraries it depends on.
//  3. Writes R.java for each library package (the package of each AAR manifest whose R.txt is not
//     empty) with that library's R.txt symbols, taking the ids from the app's table: same ids at run time.
//  4. Writes target/test-classes/com/android/tools/test_config.properties, which Robolectric reads to
//     find the resource apk (binary resources mode; android_resource_apk alone is enough, the manifest is
//     read from the apk), the manifest and the R package.
//     Also writes target/test-java.args (java @argfile: the test class path) for `java @target/test-java.args Main`.
//  5. Copies the kotlin-android-extensions compiler plugin jar with its references to the embeddable
//     compiler's relocated IntelliJ classes (org.jetbrains.kotlin.com.intellij.*) mapped back to the
//     plain compiler's (com.intellij.*), which is the compiler kotlin-maven-plugin runs. Optionally
//     (kae.patchRemovedError=true, for Kotlin 1.8.0 .. 2.1.10) stubs out the plugin's unconditional
//     "no longer supported" error.
//  6. With an exec: goal (the start driver), empties Maven's own System.in so that only the forked java
//     reads the standard input it inherits (see the step).
// Steps 2-3 and 5 are skipped when their inputs are unchanged.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnNode

import javax.xml.parsers.DocumentBuilderFactory
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

long t0 = System.currentTimeMillis()
def prop = { String k, String dflt = null -> session.userProperties[k] ?: project.properties[k] ?: dflt }

File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File genDir = new File(prop('android.genDir', "${target}/generated-sources/r"))
File manifest = new File(prop('android.manifest', "${base}/src/main/AndroidManifest.xml"))
File resDir = new File(prop('android.resDir', "${base}/src/main/res"))
File assetsDir = new File(prop('android.assetsDir', "${base}/src/main/assets"))
File apk = new File(target, 'app.ap_')
String aapt = prop('android.aapt', 'aapt')
String platform = prop('android.platform', '/usr/share/android-framework-res/framework-res.apk')

def manifestPackage = { File f ->
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).documentElement.getAttribute('package')
}
def unzip = { File zip, File out ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File f = new File(out, e.name)
            if (!f.canonicalPath.startsWith(out.canonicalPath)) return
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}
def nonEmptyDir = { File d -> d.isDirectory() && d.list().length > 0 }

// ---------- 0. app sources less build-excludes.txt ----------
File srcDir = new File(project.build.sourceDirectory)
File appSrc = new File(target, 'generated-sources/app-src')
File excludesFile = new File(base, 'build-excludes.txt')
def excluded = (excludesFile.isFile() ? excludesFile.readLines('UTF-8') : [])
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll() as Set
excluded.findAll { !new File(srcDir, it).isFile() }.each { log.warn("build-excludes.txt: no file src/main/java/${it}") }
appSrc.deleteDir()
def kept = []
srcDir.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
    String rel = srcDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, (char) '/')
    if (rel in excluded) return
    File t = new File(appSrc, rel)
    t.parentFile.mkdirs()
    java.nio.file.Files.createSymbolicLink(t.toPath(), f.toPath())
    kept << rel
}
// a file that left the build would leave its classes behind in target/classes, where the compilers'
// class path would still find them: start from empty classes whenever the set of files changed
File keptList = new File(target, 'app-src.txt')
String keptText = kept.sort().join('\n')
if (!keptList.isFile() || keptList.text != keptText) new File(project.build.outputDirectory).deleteDir()
keptList.text = keptText
project.compileSourceRoots.remove(srcDir.path)
project.addCompileSourceRoot(appSrc.path)
// stand-ins for outside code (stubs/android) with the app; the backend stand-in (stubs/server) with the tests
project.addCompileSourceRoot(new File(base, 'stubs/android').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)
log.info("app sources: ${kept.size()} files of src/main/java -> ${appSrc} (${excluded.size()} in build-excludes.txt)")

// ---------- 1. AARs onto the class path ----------
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

def libs = []      // [artifact, dir, pkg]
def extra = []
for (a in new ArrayList(project.artifacts)) {
    if (a.type != 'aar') continue
    File out = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    File stamp = new File(out, '.exploded')
    // run twice in one build (e.g. "mvn test exec:exec@start"): a.file already is classes.jar
    File src = a.file.name.endsWith('.aar') ? a.file : new File(stamp.text.trim())
    if (!stamp.isFile() || stamp.lastModified() < src.lastModified()) {
        out.deleteDir(); out.mkdirs()
        unzip(src, out)
        stamp.text = src.path
    }
    File classes = new File(out, 'classes.jar')
    if (classes.isFile()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    new File(out, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { File j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version,
                a.scope, 'jar', null, jarHandler)
        x.file = j
        extra << x
    }
    File m = new File(out, 'AndroidManifest.xml')
    libs << [artifact: a, dir: out, pkg: m.isFile() ? manifestPackage(m) : null,
             pom: new File(src.parentFile, src.name.replaceAll(/\.aar$/, '.pom'))]
}
project.artifacts.addAll(extra)

// Resource precedence as in Gradle: the app, then every library before the libraries it depends on
// (edges from each AAR's POM); otherwise Maven's resolution order.
def ga = { x -> "${x.groupId}:${x.artifactId}".toString() }
def known = libs.collect { ga(it.artifact) } as Set
def deps = libs.collectEntries { l ->
    def d = [] as Set
    if (l.pom.isFile()) {
        def doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(l.pom)
        def nodes = doc.getElementsByTagName('dependency')
        for (int i = 0; i < nodes.length; i++) {
            def n = nodes.item(i)
            if (n.parentNode?.parentNode?.nodeName == 'dependencyManagement') continue
            def kid = { String tag -> def e = n.getElementsByTagName(tag); e.length ? e.item(0).textContent.trim() : '' }
            String k = "${kid('groupId')}:${kid('artifactId')}"
            if (k in known) d << k
        }
    }
    [(ga(l.artifact)): d]
}
def indeg = known.collectEntries { [(it): 0] }
deps.each { k, ds -> ds.each { indeg[it]++ } }
def ordered = []
def pending = new ArrayList(libs)
while (pending) {
    def next = pending.find { indeg[ga(it.artifact)] == 0 } ?: pending[0]   // a cycle: keep Maven's order
    pending.remove(next); ordered << next
    deps[ga(next.artifact)].each { indeg[it]-- }
}
libs = ordered

// ---------- 2. aapt ----------
if (!manifest.isFile()) throw new IllegalStateException("no Android manifest at ${manifest}")
String appPkg = manifestPackage(manifest)
def mainLibs = libs.findAll { it.artifact.scope != 'test' }
def resDirs = ([resDir] + mainLibs.collect { new File(it.dir, 'res') }).findAll(nonEmptyDir)
def assetDirs = ([assetsDir] + mainLibs.collect { new File(it.dir, 'assets') }).findAll(nonEmptyDir)

def inputs = [manifest]
(resDirs + assetDirs).each { d -> d.eachFileRecurse { inputs << it } }
long newest = inputs.collect { it.lastModified() }.max()
File rTxt = new File(target, 'aapt/R.txt')
File stampR = new File(target, 'aapt/.inputs')
String key = ([aapt, platform] + resDirs + assetDirs + inputs.size()).join('\n')
boolean upToDate = stampR.isFile() && stampR.text == key && stampR.lastModified() >= newest &&
        apk.isFile() && rTxt.isFile() && new File(genDir, appPkg.replace('.', '/') + '/R.java').isFile()
if (!upToDate) {
    genDir.deleteDir(); genDir.mkdirs(); rTxt.parentFile.mkdirs()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', platform, '-J', genDir.path, '-F', apk.path,
               '--output-text-symbols', rTxt.parentFile.path]
    resDirs.each { cmd += ['-S', it.path] }
    log.debug("aapt -S order: ${resDirs}")
    assetDirs.each { cmd += ['-A', it.path] }
    def proc = cmd.execute()
    def outText = new StringBuffer(), errText = new StringBuffer()
    proc.waitForProcessOutput(outText, errText)
    if (proc.exitValue() != 0) {
        throw new IllegalStateException("aapt failed (${proc.exitValue()}):\n${cmd.join(' ')}\n${outText}${errText}")
    }
    if (errText) log.warn(errText.toString().trim())

    // ---------- 3. library R classes ----------
    def table = [:]    // "type name" -> [javaType, value]
    rTxt.eachLine { line ->
        def mm = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (mm) table["${mm[0][2]} ${mm[0][3]}".toString()] = [mm[0][1], mm[0][4]]
    }
    def byPkg = [:].withDefault { new LinkedHashSet() }
    mainLibs.each { l ->
        File lr = new File(l.dir, 'R.txt')
        if (l.pkg && l.pkg != appPkg && lr.isFile() && lr.length() > 0) {
            lr.eachLine { line ->
                def mm = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
                if (mm) byPkg[l.pkg] << "${mm[0][2]} ${mm[0][3]}".toString()
            }
        }
    }
    int missing = 0
    byPkg.each { pkg, symbols ->
        def types = [:].withDefault { [] }
        symbols.each { s ->
            def v = table[s]
            if (v == null) { missing++; return }
            def (type, name) = s.split(' ')
            types[type] << "    public static final ${v[0]} ${name} = ${v[0] == 'int[]' ? 'new int[] ' + v[1] : v[1]};"
        }
        def sb = new StringBuilder("/* Generated by tools/android.groovy from the library's R.txt and the app's ids. */\n")
        sb << "package ${pkg};\n\npublic final class R {\n    private R() {}\n"
        types.keySet().sort().each { t -> sb << "  public static final class ${t} {\n" << types[t].join('\n') << "\n  }\n" }
        sb << "}\n"
        File f = new File(genDir, pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.text = sb.toString()
    }
    stampR.text = key
    log.info("aapt: ${resDirs.size()} res dirs, ${assetDirs.size()} asset dirs -> ${apk.name}; R for ${appPkg} + " +
            "${byPkg.size()} library packages" + (missing ? " (${missing} library symbols not in the table)" : ''))
}
project.addCompileSourceRoot(genDir.path)

// ---------- 4. Robolectric build-system properties ----------
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def cfgText = "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${appPkg}\n"
if (!cfg.isFile() || cfg.text != cfgText) cfg.text = cfgText

// ---------- 4b. java @argfile with the test class path, for running Robolectric mains without Maven ----------
// java @target/test-java.args com.ixdatia.browser.Start   (after mvn test-compile)
File argFile = new File(target, 'test-java.args')
def argText = '-Drobolectric.usePreinstrumentedJars=false\n' +
        "-Dmaven.repo.local=${session.localRepository.basedir}\n-cp\n\"" +
        project.testClasspathElements.join(File.pathSeparator) + '"\n'
if (!argFile.isFile() || argFile.text != argText) argFile.text = argText

// ---------- 5. Kotlin Android Extensions compiler plugin for kotlin-maven-plugin ----------
String kaeIn = prop('kae.plugin.jar')
if (kaeIn) {
    File inJar = new File(kaeIn)
    File outJar = new File(prop('kae.plugin.relocated', "${target}/kotlin-plugins/${inJar.name - '.jar'}-relocated.jar"))
    boolean patchRemoved = prop('kae.patchRemovedError') == 'true'
    File outStamp = new File(outJar.path + '.patch-' + patchRemoved)
    if (!outJar.isFile() || !outStamp.isFile() || outJar.lastModified() < inJar.lastModified()) {
        def prefixes = ['com/intellij/', 'com/google/', 'it/unimi/', 'javax/inject/', 'org/jdom/', 'org/picocontainer/']
                .collect { 'org/jetbrains/kotlin/' + it }
        def remapper = new Remapper() {
            @Override String map(String name) {
                prefixes.any { name.startsWith(it) } ? name.substring('org/jetbrains/kotlin/'.length()) : name
            }
        }
        boolean patched = false
        outJar.parentFile.mkdirs()
        new ZipFile(inJar).withCloseable { zf ->
            new ZipOutputStream(new FileOutputStream(outJar)).withCloseable { zos ->
                zf.entries().each { ZipEntry e ->
                    zos.putNextEntry(new ZipEntry(e.name))
                    if (!e.directory) {
                        byte[] bytes = zf.getInputStream(e).bytes
                        if (e.name.endsWith('.class')) {
                            def cw = new ClassWriter(0)
                            new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                            bytes = cw.toByteArray()
                            if (patchRemoved && e.name == 'org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class') {
                                def cn = new ClassNode()
                                new ClassReader(bytes).accept(cn, 0)
                                def mn = cn.methods.find { it.name == 'reportRemovedError' }
                                if (mn) {
                                    mn.instructions.clear(); mn.tryCatchBlocks.clear(); mn.localVariables?.clear()
                                    mn.instructions.add(new InsnNode(Opcodes.RETURN))
                                    def cw2 = new ClassWriter(ClassWriter.COMPUTE_MAXS)
                                    cn.accept(cw2)
                                    bytes = cw2.toByteArray()
                                    patched = true
                                }
                            }
                        }
                        zos.write(bytes)
                    }
                    zos.closeEntry()
                }
            }
        }
        outJar.parentFile.listFiles().findAll { it.name.startsWith(outJar.name + '.patch-') }*.delete()
        outStamp.text = ''
        log.info("kotlin-android-extensions: ${inJar.name} -> ${outJar.name}" + (patched ? ' (reportRemovedError stubbed out)' : ''))
    }
}
// ---------- 6. standard input for exec:exec@start ----------
// exec:exec (3.5.0, and 3.6.4 alike) pumps Maven's System.in to the child even with inheritIo, where the
// child already reads Maven's stdin itself: that pump would swallow the driver's commands (discarding
// them). Maven reads nothing from stdin here, so its System.in is emptied when exec: is among the goals.
if (session.goals.any { it.startsWith('exec:') }) System.setIn(InputStream.nullInputStream())

log.info("android.groovy: ${libs.size()} AARs (${extra.size()} jars in their libs/), ${System.currentTimeMillis() - t0} ms")
