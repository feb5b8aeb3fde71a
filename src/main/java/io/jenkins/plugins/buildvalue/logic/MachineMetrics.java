/*
 * Collects live host metrics on Windows and serves them to a polling page as one JSON string.
 * json() records the poll time and calls start(), which launches two daemon threads only once. One
 * thread reads CPU load, memory and file-store usage from the JVM. The other runs a PowerShell
 * script and parses its key=value output for disk activity, network, GPU and CPU details. Both
 * threads write shared volatile fields, then rebuild the full snapshot with build() and store it
 * in JSON, so a reader gets the latest complete document. While no poll has arrived within
 * IDLE_NANOS, both loops just sleep for 500 ms.
 */
package io.jenkins.plugins.buildvalue.logic;

import com.sun.management.OperatingSystemMXBean;

import io.jenkins.plugins.buildvalue.BuildValueConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live machine metrics, Windows-only and silently absent elsewhere.
 * The collector threads start lazily on the first request and only sample
 * while the browser has polled recently.
 */
public final class MachineMetrics {

    /** Active idle window: counters are collected only while the page polls recently. */
    static final long IDLE_NANOS = TimeUnit.SECONDS.toNanos(3);
    /**
     * Holds the latest full snapshot, which json() returns. Until a loop has sampled once it reads
     * ok:false, and fastLoop puts an ok:false error object here if sampling throws.
     */
    private static final AtomicReference<String> JSON = new AtomicReference<>("{\"ok\":false}");
    /**
     * This is the System.nanoTime of the last json() call; 0 means never polled, and watching
     * treats that as idle.
     */
    private static final AtomicLong LAST_POLL = new AtomicLong();
    /**
     * Set under the class lock in start(), so the collector threads are created at most once for
     * the life of the class.
     */
    private static volatile boolean started;
    /** Sampling cadence in milliseconds. */
    private static volatile int paceMs = 1000;

    /**
     * These fields are written by both collector threads and read by build(). A null Double means
     * no reading yet, and build() sends it as JSON null.
     */
    private static volatile Double cpu;
    private static volatile String cpuName = "", coreVals = "";
    /**
     * -1 is the "unknown" sentinel: build() turns any negative count or size into JSON null, and
     * gpuMemoryText() returns an empty string for it.
     */
    private static volatile int cpuCores = -1, cpuLogical = -1, cpuMhz = -1;
    private static volatile long memoryUsed = -1, memoryTotal = -1;
    private static volatile Double diskActive, netDown, netUp, diskRead, diskWrite, gpu;
    private static volatile String gpuName = "";
    private static volatile long gpuMemoryUsed = -1, gpuMemoryTotal = -1;
    /** Raw GPU rows from the last counter read, "name|util|used|total" joined by ";;". */
    private static volatile String gpus = "";
    private static volatile String disksJson = "[]";

    private MachineMetrics() {}

    public static boolean supported() {
        // Only the os.name prefix is checked, case-insensitively with the root locale; a missing
        // property counts as empty and so as unsupported.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    /** {@code true} when host metrics are supported here and not disabled in the configuration. */
    public static boolean offered() {
        if (!supported()) return false;
        BuildValueConfiguration config = BuildValueConfiguration.get();
        // When no configuration object is available, metrics are still offered; only an existing
        // configuration with host stats turned off disables them.
        return config == null || config.isHostStats();
    }

    /** Starts the collector threads once. */
    public static void start() {
        if (!offered()) return;
        // The check and the set happen together under the lock, so two concurrent first requests
        // cannot both start threads. The threads themselves are created after the lock is
        // released.
        synchronized (MachineMetrics.class) {
            if (started) return;
            started = true;
        }
        Thread fast = new Thread(MachineMetrics::fastLoop, "build-value-machine");
        // Daemon threads do not keep the JVM alive at shutdown; each loop exits only when its
        // thread is interrupted.
        fast.setDaemon(true); fast.start();
        Thread slow = new Thread(MachineMetrics::slowLoop, "build-value-machine-gpu");
        slow.setDaemon(true); slow.start();
    }

    /** Keeps the fixed one-second cadence; the requested value is ignored. */
    public static void pace(String refreshMs) {
        paceMs = 1000;
    }

    public static String json() {
        if (!offered()) return "{\"ok\":false,\"supported\":false}";
        // The poll time is recorded before start(), so newly started loops find live() true on
        // their first check and sample at once.
        LAST_POLL.set(System.nanoTime());
        start();
        return JSON.get();
    }

    static boolean watching(long lastNanos, long nowNanos) {
        // Example: lastNanos 1,000,000,000 and nowNanos 3,500,000,000 differ by 2.5 s, which is
        // under the 3 s window, so the page counts as watching. A lastNanos of 0 always means not
        // watching.
        return lastNanos != 0 && nowNanos - lastNanos < IDLE_NANOS;
    }

    private static boolean live() {
        // Any failure, including one raised while reading the configuration, is treated as not
        // live, so a loop backs off instead of dying.
        try { return offered() && watching(LAST_POLL.get(), System.nanoTime()); }
        catch (Throwable ignored) { return false; }
    }

    /** Samples CPU, memory and disks from the JVM while the page is polling. */
    private static void fastLoop() {
        // The cast to the com.sun.management interface is needed for getCpuLoad and the physical
        // memory sizes, which the standard java.lang.management interface does not declare.
        OperatingSystemMXBean os =
                (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        while (!Thread.currentThread().isInterrupted()) {
            // When idle, the loop sleeps 500 ms and checks again, so sampling resumes within about
            // half a second of the next poll.
            if (!live()) { sleep(500); continue; }
            try {
                double v = os.getCpuLoad();
                // getCpuLoad returns a fraction from 0 to 1, or a negative value when no reading
                // is available. A negative value leaves the previous cpu reading in place; 0.25
                // becomes 25.0.
                if (v >= 0) cpu = v * 100.0;
                long total = os.getTotalMemorySize(), free = os.getFreeMemorySize();
                // Used memory is total minus free, floored at 0. A non-positive total leaves both
                // fields unchanged.
                if (total > 0) { memoryTotal = total; memoryUsed = Math.max(0, total - free); }
                disksJson = readDisks();
                JSON.set(build());
            } catch (Throwable t) {
                // An error replaces the whole snapshot with an ok:false object that carries the
                // exception text. The next successful cycle overwrites it.
                JSON.set("{\"ok\":false,\"error\":" + quote(t.toString()) + "}");
            }
            // The cadence comes from paceMs, which pace() always sets back to 1000.
            sleep(paceMs);
        }
    }

    /** PowerShell script printing key=value lines for disk, GPU, CPU and network counters. */
    private static final String SCRIPT =
            "$ErrorActionPreference='SilentlyContinue'\n"
            + "$smiLines = @(& nvidia-smi --query-gpu=name,utilization.gpu,memory.used,memory.total --format=csv,noheader,nounits 2>$null)\n"
            + "$smi = $smiLines | Select-Object -First 1\n"
            + "$idleSample = (Get-Counter '\\PhysicalDisk(_Total)\\% Idle Time').CounterSamples | Select-Object -First 1\n"
            + "$active = ''\nif ($idleSample) {\n  $active = [math]::Round([math]::Min(100,[math]::Max(0,100-$idleSample.CookedValue)),1)\n}\n"
            + "$gpu = ''\n$gname = ''\n$gused = -1\n$gtotal = -1\n"
            + "if ($smi) {\n  $p = $smi -split ','\n  if ($p.Length -ge 4) {\n    $gname = $p[0].Trim()\n    $gpu = [math]::Round([double]$p[1].Trim(),1)\n    $gused = [int64]$p[2].Trim() * 1MB\n    $gtotal = [int64]$p[3].Trim() * 1MB\n  }\n} else {\n"
            + "  $samples = (Get-Counter '\\GPU Engine(*)\\Utilization Percentage').CounterSamples\n"
            + "  $max = 0.0\n  $any = $false\n  foreach ($s in $samples) { $any = $true; if ($s.CookedValue -gt $max) { $max = $s.CookedValue } }\n"
            + "  if ($any) { $gpu = [math]::Round([math]::Min(100,$max),1) }\n"
            + "  $ctrl = Get-CimInstance Win32_VideoController | Select-Object -First 1\n"
            + "  if ($ctrl) { $gname = [string]$ctrl.Name }\n"
            + "  $ms = (Get-Counter '\\GPU Adapter Memory(*)\\Dedicated Usage').CounterSamples\n"
            + "  $sum = 0.0\n  foreach ($s in $ms) { $sum += $s.CookedValue }\n  if ($sum -gt 0) { $gused = [int64]$sum }\n}\n"
            + "$proc = Get-CimInstance Win32_Processor | Select-Object -First 1\n"
            + "if ($proc) {\n"
            + "  'cpuName=' + [string]$proc.Name\n"
            + "  'cpuCores=' + $proc.NumberOfCores\n"
            + "  'cpuLogical=' + $proc.NumberOfLogicalProcessors\n"
            + "  'cpuMhz=' + $proc.MaxClockSpeed\n"
            + "}\n"
            + "$coreList = @()\n"
            + "$coreCounter = Get-Counter '\\Processor(*)\\% Processor Time' -ErrorAction SilentlyContinue\n"
            + "if ($coreCounter) {\n"
            + "  foreach ($s in $coreCounter.CounterSamples) {\n"
            + "    if ($s.InstanceName -ne '_Total') { $coreList += [math]::Round($s.CookedValue,1) }\n"
            + "  }\n"
            + "}\n"
            + "'coreVals=' + ($coreList -join ',')\n"
            + "'active=' + $active\n"
            + "'gpu=' + $gpu\n'name=' + $gname\n'used=' + $gused\n'total=' + $gtotal\n"
            + "$down = 0.0\n$up = 0.0\n"
            + "$recv = Get-Counter '\\Network Interface(*)\\Bytes Received/sec' -ErrorAction SilentlyContinue\n"
            + "if ($recv) {\n"
            + "  foreach ($s in $recv.CounterSamples) {\n"
            + "    if ($s.InstanceName -notmatch 'Loopback|isatap|Teredo') { $down += $s.CookedValue }\n"
            + "  }\n"
            + "}\n"
            + "$sent = Get-Counter '\\Network Interface(*)\\Bytes Sent/sec' -ErrorAction SilentlyContinue\n"
            + "if ($sent) {\n"
            + "  foreach ($s in $sent.CounterSamples) {\n"
            + "    if ($s.InstanceName -notmatch 'Loopback|isatap|Teredo') { $up += $s.CookedValue }\n"
            + "  }\n"
            + "}\n"
            + "$readSample = Get-Counter '\\PhysicalDisk(_Total)\\Disk Read Bytes/sec' -ErrorAction SilentlyContinue\n"
            + "$writeSample = Get-Counter '\\PhysicalDisk(_Total)\\Disk Write Bytes/sec' -ErrorAction SilentlyContinue\n"
            + "'down=' + [int64]$down\n'up=' + [int64]$up\n'read=' + $(if ($readSample) { [int64]$readSample.CounterSamples[0].CookedValue } else { '' })\n"
            + "'write=' + $(if ($writeSample) { [int64]$writeSample.CounterSamples[0].CookedValue } else { '' })\n"
            + "$gpuParts = @()\n"
            + "foreach ($line in $smiLines) {\n"
            + "  if (-not $line) { continue }\n"
            + "  $gp = $line -split ','\n"
            + "  if ($gp.Length -ge 4) {\n"
            + "    $gpuParts += ($gp[0].Trim() + '|' + [math]::Round([double]$gp[1].Trim(),1) + '|' + ([int64]$gp[2].Trim() * 1MB) + '|' + ([int64]$gp[3].Trim() * 1MB))\n"
            + "  }\n"
            + "}\n"
            + "if ($gpuParts.Count -gt 0) {\n"
            + "  $seen = ($gpuParts -join ';;')\n"
            + "  foreach ($adapter in @(Get-CimInstance Win32_VideoController)) {\n"
            + "    $an = [string]$adapter.Name\n"
            + "    if (-not $an -or $an -match 'Microsoft|Remote|Basic Display|NVIDIA') { continue }\n"
            + "    if ($seen -notlike ('*' + $an + '*')) { $gpuParts += ($an + '|0|-1|-1') }\n"
            + "  }\n"
            + "} else {\n"
            + "  $i = 0\n  $byPhys = @{}\n"
            + "  $eng = Get-Counter '\\GPU Engine(*)\\Utilization Percentage' -ErrorAction SilentlyContinue\n"
            + "  if ($eng) {\n"
            + "    foreach ($s in $eng.CounterSamples) {\n"
            + "      if ($s.InstanceName -match 'phys_(\\d+)') {\n"
            + "        $phys = $Matches[1]\n"
            + "        if (-not $byPhys.ContainsKey($phys) -or $s.CookedValue -gt $byPhys[$phys]) { $byPhys[$phys] = $s.CookedValue }\n"
            + "      }\n"
            + "    }\n"
            + "  }\n"
            + "  foreach ($adapter in @(Get-CimInstance Win32_VideoController)) {\n"
            + "    $an = [string]$adapter.Name\n"
            + "    if (-not $an -or $an -match 'Microsoft|Remote|Basic Display') { continue }\n"
            + "    $util = 0\n"
            + "    if ($byPhys.ContainsKey(\"$i\")) { $util = [math]::Round([double]$byPhys[\"$i\"],1) }\n"
            + "    $gpuParts += ($an + '|' + $util + '|-1|-1')\n"
            + "    $i++\n"
            + "  }\n"
            + "}\n"
            + "'gpus=' + ($gpuParts -join ';;')\n";

    /** Runs the counter script repeatedly while the page is polling. */
    private static void slowLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            if (!live()) { sleep(500); continue; }
            // A failed script run is ignored, and every field keeps its last value until a later
            // run succeeds.
            try { readCounters(SCRIPT); } catch (Exception ignored) {}
            sleep(paceMs);
        }
    }

    private static void readCounters(String script) throws Exception {
        // Error output is merged into standard output. Only lines containing '=' with a known key
        // are used below, so stray messages are skipped.
        Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", script)
                .redirectErrorStream(true).start();
        // The kill is timed from the start, so a child that stalls without closing its output
        // can't hold the read below forever.
        CompletableFuture<Void> deadline = CompletableFuture.runAsync(process::destroyForcibly,
                CompletableFuture.delayedExecutor(12, TimeUnit.SECONDS));
        // Every key starts empty. A key the script never prints therefore parses to null, or
        // leaves a kept field unchanged.
        String active = "", gpuValue = "", name = "", used = "", total = "",
               down = "", up = "", read = "", write = "",
               cpuNameValue = "", cpuCoresValue = "", cpuLogicalValue = "", cpuMhzValue = "", coreValsValue = "",
               gpusValue = "";
        try (var in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // The split is at the first '=', so a value that itself contains '=' (a device
                // name, for example) stays whole.
                int cut = line.indexOf('=');
                if (cut < 0) continue;
                String key = line.substring(0, cut).trim();
                String value = line.substring(cut + 1).trim();
                switch (key) {
                    case "active" -> active = value;
                    case "gpu" -> gpuValue = value;
                    case "name" -> name = value;
                    case "used" -> used = value;
                    case "total" -> total = value;
                    case "down" -> down = value;
                    case "up" -> up = value;
                    case "read" -> read = value;
                    case "write" -> write = value;
                    case "cpuName" -> cpuNameValue = value;
                    case "cpuCores" -> cpuCoresValue = value;
                    case "cpuLogical" -> cpuLogicalValue = value;
                    case "cpuMhz" -> cpuMhzValue = value;
                    case "coreVals" -> coreValsValue = value;
                    case "gpus" -> gpusValue = value;
                    default -> {}
                }
            }
        }
        // cancel(false) fails when the 12-second kill has already run. In that case, or when the
        // process has not exited within a further 12 seconds, the process is destroyed and this
        // run's values are discarded, leaving every field as it was.
        if (!deadline.cancel(false) || !process.waitFor(12, TimeUnit.SECONDS)) { process.destroyForcibly(); return; }
        // These rates and percentages are replaced on every successful run, so a counter missing
        // from this run becomes null. The names, counts and lists below are replaced only when a
        // value was printed, so they keep their last known value.
        diskActive = parseDouble(active);
        gpu = parseDouble(gpuValue);
        if (!name.isEmpty()) gpuName = name;
        Long usedValue = parseLong(used), totalValue = parseLong(total);
        // A missing or non-numeric memory value becomes -1, the same sentinel the script prints
        // when it has no GPU memory figure.
        gpuMemoryUsed = usedValue == null ? -1 : usedValue;
        gpuMemoryTotal = totalValue == null ? -1 : totalValue;
        netDown = parseDouble(down);
        netUp = parseDouble(up);
        diskRead = parseDouble(read);
        diskWrite = parseDouble(write);
        if (!cpuNameValue.isEmpty()) cpuName = cpuNameValue;
        Integer cores = parseInt(cpuCoresValue), logical = parseInt(cpuLogicalValue), mhz = parseInt(cpuMhzValue);
        if (cores != null) cpuCores = cores;
        if (logical != null) cpuLogical = logical;
        if (mhz != null) cpuMhz = mhz;
        if (!coreValsValue.isEmpty()) coreVals = coreValsValue;
        if (!gpusValue.isEmpty()) gpus = gpusValue;
        // The slow loop publishes its own snapshot too, so its readings appear without waiting for
        // the next fast cycle.
        JSON.set(build());
    }

    private static String build() {
        // The percentage is computed only when both sizes are known. For example, 4 GiB used of 16
        // GiB total gives 25.0, and an unknown total gives null.
        Double memoryPercent = memoryTotal > 0 && memoryUsed >= 0
                ? memoryUsed * 100.0 / memoryTotal : null;
        return "{\"ok\":true"
                + ",\"cpu\":" + num(cpu)
                + ",\"cpuName\":" + quote(cpuName)
                + ",\"cpuCores\":" + (cpuCores < 0 ? "null" : Integer.toString(cpuCores))
                + ",\"cpuLogical\":" + (cpuLogical < 0 ? "null" : Integer.toString(cpuLogical))
                + ",\"cpuMhz\":" + (cpuMhz < 0 ? "null" : Integer.toString(cpuMhz))
                + ",\"cores\":" + coreJson()
                + ",\"memoryUsed\":" + (memoryUsed < 0 ? "null" : Long.toString(memoryUsed))
                + ",\"memoryTotal\":" + (memoryTotal < 0 ? "null" : Long.toString(memoryTotal))
                + ",\"memoryPercent\":" + num(memoryPercent)
                + ",\"diskActive\":" + num(diskActive)
                + ",\"netDown\":" + num(netDown)
                + ",\"netUp\":" + num(netUp)
                + ",\"diskRead\":" + num(diskRead)
                + ",\"diskWrite\":" + num(diskWrite)
                + ",\"gpu\":" + num(gpu)
                + ",\"gpuName\":" + quote(gpuName)
                + ",\"gpuMemoryText\":" + quote(gpuMemoryText())
                + ",\"gpus\":" + gpusJson()
                + ",\"disks\":" + disksJson
                + "}";
    }

    /** All GPUs as [{name,util,memoryText}] from the raw "name|util|used|total" rows. */
    private static String gpusJson() {
        if (gpus == null || gpus.isBlank()) return "[]";
        StringBuilder json = new StringBuilder("[");
        boolean first = true;
        for (String line : gpus.split(";;")) {
            // The -1 limit keeps empty trailing fields, so "name|0||" still yields four parts; a
            // row without a utilization part is skipped.
            String[] parts = line.split("\\|", -1);
            if (parts.length < 2) continue;
            Double util = parseDouble(parts[1]);
            // Missing or non-numeric memory parts become -1, and memoryPair then gives an empty
            // text when the used value is negative.
            long u = parts.length > 2 ? longOrNeg(parts[2]) : -1, t = parts.length > 3 ? longOrNeg(parts[3]) : -1;
            if (!first) json.append(',');
            first = false;
            json.append("{\"name\":").append(quote(parts[0].trim()))
                .append(",\"util\":").append(num(util))
                .append(",\"memoryText\":").append(quote(memoryPair(u, t))).append('}');
        }
        return json.append(']').toString();
    }

    private static long longOrNeg(String v) { try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return -1; } }

    private static String memoryPair(long used, long total) {
        if (used < 0) return "";
        // Example: used 2147483648 with total 8589934592 gives "2.00 GB / 8.00 GB". The same used
        // value with total 0 or -1 gives "Used 2.00 GB".
        return total > 0 ? gb(used) + " / " + gb(total) : "Used " + gb(used);
    }

    private static String gpuMemoryText() {
        // This mirrors memoryPair for the single primary GPU fields read from the script's name,
        // used and total keys.
        if (gpuMemoryUsed < 0) return "";
        return gpuMemoryTotal > 0 ? gb(gpuMemoryUsed) + " / " + gb(gpuMemoryTotal) : "Used " + gb(gpuMemoryUsed);
    }

    /** Up to eight file stores with their used share and used/total space. */
    private static String readDisks() {
        StringBuilder json = new StringBuilder("[");
        boolean first = true;
        int count = 0;
        for (FileStore store : FileSystems.getDefault().getFileStores()) {
            try {
                long total = store.getTotalSpace();
                // Stores that report zero or negative total space are skipped and do not count
                // toward the limit of eight.
                if (total <= 0) continue;
                // Used space is total minus the space usable by this JVM, so space reserved for
                // other users counts as used.
                long used = Math.max(0, total - store.getUsableSpace());
                if (!first) json.append(',');
                first = false;
                json.append("{\"name\":").append(quote(store.toString()))
                    .append(",\"percent\":") .append(String.format(Locale.US, "%.1f", used * 100.0 / total))
                    .append(",\"usedText\":").append(quote(gb(used)))
                    .append(",\"totalText\":").append(quote(gb(total))).append('}');
                // The counter grows only after a store has been written. A store whose size query
                // throws is caught and skipped without using one of the eight slots.
                if (++count >= 8) break;
            } catch (Exception ignored) {}
        }
        return json.append(']').toString();
    }

    private static String gb(long bytes) {
        double value = bytes / 1024.0 / 1024.0 / 1024.0;
        // Values of 10 GB or more get one decimal and smaller ones get two. For example,
        // 1073741824 bytes gives "1.00 GB" and 16106127360 bytes gives "15.0 GB".
        return String.format(Locale.US, value >= 10 ? "%.1f GB" : "%.2f GB", value);
    }

    private static String num(Double value) {
        // Null and NaN both become JSON null. Any other value is written with one decimal in US
        // format, so 12.345 becomes "12.3".
        return value == null || value.isNaN() ? "null"
                : String.format(Locale.US, "%.1f", value);
    }

    private static String coreJson() {
        if (coreVals == null || coreVals.isBlank()) return "[]";
        StringBuilder json = new StringBuilder("[");
        boolean first = true;
        // Entries that are not numbers are dropped rather than written as null, so "12.5,,x,3"
        // gives [12.5,3.0].
        for (String part : coreVals.split(",")) {
            Double value = parseDouble(part.trim());
            if (value == null) continue;
            if (!first) json.append(',');
            first = false;
            json.append(num(value));
        }
        return json.append(']').toString();
    }

    private static Integer parseInt(String value) {
        if (value == null || value.isBlank()) return null;
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException ignored) { return null; }
    }

    private static Double parseDouble(String value) {
        if (value == null || value.isBlank()) return null;
        try { return Double.parseDouble(value); } catch (NumberFormatException ignored) { return null; }
    }

    private static Long parseLong(String value) {
        if (value == null || value.isBlank()) return null;
        // Callers pass values already trimmed by readCounters, so no trim is done here.
        try { return Long.parseLong(value); } catch (NumberFormatException ignored) { return null; }
    }

    private static String quote(String value) {
        if (value == null) return "\"\"";
        StringBuilder s = new StringBuilder(value.length() + 2).append('"');
        for (int index = 0; index < value.length(); index++) {
            char c = value.charAt(index);
            // Quotes and backslashes are escaped and line breaks become spaces, which keeps a
            // device or store name on one JSON line.
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c == '\n' || c == '\r') s.append(' ');
            else s.append(c);
        }
        return s.append('"').toString();
    }

    private static void sleep(long milliseconds) {
        try { Thread.sleep(milliseconds); }
        catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }
}
